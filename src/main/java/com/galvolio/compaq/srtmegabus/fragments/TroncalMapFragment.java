package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.galvolio.compaq.srtmegabus.R;

/**
 * Shows the trunk-route map as a rounded thumbnail. Tapping it opens the full, unrounded map in a
 * zoomable dialog.
 */
public class TroncalMapFragment extends android.support.v4.a.i {

    private String param1;
    private String param2;
    private OnFragmentInteractionListener listener;
    private ImageView troncalMap;

    public TroncalMapFragment() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_troncal, container, false);
        troncalMap = (ImageView) rootLayout.findViewById(R.id.imagenMapaTroncal);

        Bitmap mapaBitmap = BitmapFactory.decodeResource(j().getResources(), R.drawable.mapa_troncal);
        troncalMap.setImageBitmap(MapFragment.roundCorners(mapaBitmap, 1500));

        troncalMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.d.a mBuilder = new android.support.v7.app.d.a(k());
                View mView = p().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);
                photoView.setImageResource(R.drawable.mapa_troncal);
                mBuilder.b(mView);
                android.support.v7.app.d mDialog = mBuilder.b();
                mDialog.show();
            }
        });

        return rootLayout;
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
