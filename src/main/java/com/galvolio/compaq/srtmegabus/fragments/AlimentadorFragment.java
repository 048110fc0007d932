package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galvolio.compaq.srtmegabus.R;

public class AlimentadorFragment extends android.support.v4.a.i {
    private OnFragmentInteractionListener listener;
    private ImageButton cuencaCubaButton, cuencaDqsButton, rutaAsociadaButton;
    private String param1, param2;


    public AlimentadorFragment() {
        // Required empty public constructor
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alimentador, container, false);

        cuencaCubaButton = (ImageButton) view.findViewById(R.id.cuencaCuba);
        cuencaDqsButton = (ImageButton) view.findViewById(R.id.cuencaDQS);
        rutaAsociadaButton = (ImageButton) view.findViewById(R.id.rutaAsociada);

        cuencaCubaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                n fragmentManager = m();
                CubaMapFragment cubaFragment = new CubaMapFragment();
                
                fragmentManager.a()
                        .a(R.id.contenedor, cubaFragment)
                        .a((String) null)
                        .b();

            }
        });

        cuencaDqsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                n fragmentManager = m();
                MapFragment mapsFragment = new MapFragment();

                fragmentManager.a()
                        .a(R.id.contenedor, mapsFragment)
                        .a((String) null)
                        .b();

            }
        });

        rutaAsociadaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                n fragmentManager = m();
                RutaAsociadaFragment rutaAsociadaFragment = new RutaAsociadaFragment();

                fragmentManager.a()
                        .a(R.id.contenedor, rutaAsociadaFragment)
                        .a((String) null)
                        .b();

            }
        });
        
        return view;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
            param1 = h().getString("param1");
            param2 = h().getString("param2");
        }
    }

    @Override
    public void c() {
        super.c();
        listener = null;
    }

    public interface OnFragmentInteractionListener {

    }
}
