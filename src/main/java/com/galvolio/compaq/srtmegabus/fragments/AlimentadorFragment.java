/*
 * Shows three image buttons, each of which puts a new CubaMapFragment, MapFragment or
 * RutaAsociadaFragment in place of whatever is in the activity's R.id.contenedor view and records
 * the swap on the back stack. onAttach requires the host to implement
 * OnFragmentInteractionListener and keeps it until onDetach. onCreate copies two optional string
 * arguments into fields.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galvolio.compaq.srtmegabus.R;

public class AlimentadorFragment extends Fragment {
    private OnFragmentInteractionListener listener;
    private ImageButton cuencaCubaButton, cuencaDqsButton, rutaAsociadaButton;
    private String param1, param2;


    public AlimentadorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_alimentador, container, false);

        cuencaCubaButton = (ImageButton) view.findViewById(R.id.cuencaCuba);
        cuencaDqsButton = (ImageButton) view.findViewById(R.id.cuencaDQS);
        rutaAsociadaButton = (ImageButton) view.findViewById(R.id.rutaAsociada);

        cuencaCubaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click builds a new target fragment and looks up the manager at that moment,
                // while the fragment is attached.
                FragmentManager fragmentManager = getFragmentManager();
                CubaMapFragment cubaFragment = new CubaMapFragment();
                
                // addToBackStack(null) lets Back undo the replace and bring this screen back.
                fragmentManager.beginTransaction()
                        .replace(R.id.contenedor, cubaFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });

        cuencaDqsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                MapFragment mapsFragment = new MapFragment();

                fragmentManager.beginTransaction()
                        .replace(R.id.contenedor, mapsFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });

        rutaAsociadaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                RutaAsociadaFragment rutaAsociadaFragment = new RutaAsociadaFragment();

                fragmentManager.beginTransaction()
                        .replace(R.id.contenedor, rutaAsociadaFragment)
                        .addToBackStack(null)
                        .commit();

            }
        });
        
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails with a RuntimeException as soon as it attaches.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the detached fragment from holding on to the old host.
        listener = null;
    }

    /**
     * Declares no methods; a host implements it only to pass the onAttach check.
     */
    public interface OnFragmentInteractionListener {

    }
}
