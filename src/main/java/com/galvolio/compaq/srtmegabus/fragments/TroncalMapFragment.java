/*
 * Shows one map drawable in two forms. onCreateView decodes it to a bitmap, passes it through
 * MapFragment.roundCorners for the inline image, and sets a tap handler that builds a dialog whose
 * PhotoView loads the same drawable straight from its resource. The host activity must implement
 * the empty OnFragmentInteractionListener; onAttach checks this and onDetach drops the reference.
 * onCreate reads the two string arguments when arguments are present.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
public class TroncalMapFragment extends Fragment {

    private String param1;
    private String param2;
    private OnFragmentInteractionListener listener;
    private ImageView troncalMap;

    public TroncalMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_troncal, container, false);
        troncalMap = (ImageView) rootLayout.findViewById(R.id.imagenMapaTroncal);

        // The bitmap is decoded at the resource's full size each time the view is created.
        // getContext() is usable here because onCreateView runs only while the fragment is
        // attached.
        Bitmap mapaBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mapa_troncal);
        troncalMap.setImageBitmap(MapFragment.roundCorners(mapaBitmap, 1500));

        troncalMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                // The layout is inflated with no parent because the dialog, not a view group,
                // hosts it. Each tap builds and shows a new dialog.
                View mView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView) mView.findViewById(R.id.imageView);
                photoView.setImageResource(R.drawable.mapa_troncal);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        return rootLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException that names the host.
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
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding on to the activity it has left.
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
