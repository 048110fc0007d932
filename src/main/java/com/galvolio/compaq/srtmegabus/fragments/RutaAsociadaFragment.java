/*
 * Shows three route maps as rounded thumbnails that open the full map when tapped. For each map,
 * onCreateView decodes the drawable, passes it through roundBitmap with radius 1500 and sets the
 * result on its ImageView. Each click listener builds a dialog with a PhotoView loaded from the
 * same drawable, so the dialog shows the unrounded map with zoom. The host activity must implement
 * RutaAsociadaListener, or onAttach throws.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.galvolio.compaq.srtmegabus.R;

public class RutaAsociadaFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private RutaAsociadaFragment.RutaAsociadaListener listener;
    private ImageView salamancaView;
    private ImageView puertocaldasView;
    private ImageView airportView;

    public RutaAsociadaFragment() {
    }

    //Metodo para colocar bordes redondos a una imagen bitmap
    public static Bitmap roundBitmap(Bitmap bitmap, int radius) {
        // Returns a new ARGB_8888 bitmap the same size as the input; the input is only read.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        // The same rectangle serves as source and destination, so the image is drawn 1:1 without
        // scaling.
        Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(dstRect);
        // A single radius, in bitmap pixels, is used for both the x and y corner radii.
        float roundPx = radius;
        paint.setAntiAlias(true);

        // Starts from fully transparent pixels, which stay transparent outside the rounded shape.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242); //color rectangulo debajo de la imagen
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source color only where the destination already has alpha. For example,
        // a corner pixel at (0,0) lies outside the rounded rectangle, has alpha 0 and stays
        // transparent, while a center pixel takes the map's color. The gray is replaced, so only
        // its full alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, dstRect, dstRect, paint);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista=inflater.inflate(R.layout.fragment_ruta_asociada, container, false);
        //Gestion Imagen Salamanca
        salamancaView=(ImageView)vista.findViewById(R.id.imagenMapaSalamanca);
        puertocaldasView=(ImageView)vista.findViewById(R.id.imagenMapaPuertocaldas);
        airportView = (ImageView)vista.findViewById(R.id.imagenMapaAeropuerto);


        // The map is decoded from the resource on every onCreateView, and the same 1500 radius is
        // used for all three maps.
        Bitmap bitmapSalamanca = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mapa_ruta_salamanca);
        Bitmap roundedBitmapSalamanca = roundBitmap(bitmapSalamanca,1500);
        salamancaView.setImageBitmap(roundedBitmapSalamanca); //asignar bitmap redondeado a la imagen
        salamancaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inflates a fresh dialog layout. The PhotoView gets the original
                // drawable, not the rounded copy, so the whole map can be zoomed.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_salamanca, null);

                PhotoView photoView = (PhotoView)mView.findViewById(R.id.photoviewSalamanca);
                photoView.setImageResource(R.drawable.mapa_ruta_salamanca);

                mBuilder.setView(mView);
                AlertDialog mDialog= mBuilder.create();

                mDialog.show();
            }
        });
        //Puertocaldas
        Bitmap bitmapPuertocaldas = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mapa_ruta_caldas);
        // Same steps as the Salamanca image, using the Puertocaldas drawable and its dialog
        // layout.
        Bitmap roundedBitmapPuertocaldas = roundBitmap(bitmapPuertocaldas,1500);
        puertocaldasView.setImageBitmap(roundedBitmapPuertocaldas); //asignar bitmap redondeado a la imagen
        puertocaldasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_puertocaldas, null);

                PhotoView photoView = (PhotoView)mView.findViewById(R.id.photoviewPuertocaldas);
                photoView.setImageResource(R.drawable.mapa_ruta_caldas);

                mBuilder.setView(mView);
                AlertDialog mDialog= mBuilder.create();

                mDialog.show();
            }
        });
        //Aeropuerto
        Bitmap bitmapAeropuerto = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mapa_ruta_aeropuerto);
        // Same steps again for the airport map and its dialog layout.
        Bitmap roundedBitmapAeropuerto = roundBitmap(bitmapAeropuerto,1500);
        airportView.setImageBitmap(roundedBitmapAeropuerto); //asignar bitmap redondeado a la imagen
        airportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_aeropuerto, null);

                PhotoView photoView = (PhotoView)mView.findViewById(R.id.photoviewAeropuerto);
                photoView.setImageResource(R.drawable.mapa_ruta_aeropuerto);

                mBuilder.setView(mView);
                AlertDialog mDialog= mBuilder.create();

                mDialog.show();
            }
        });

        return vista;
    }
    public interface RutaAsociadaListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without RutaAsociadaListener throws a RuntimeException, so every
        // activity using this fragment must implement it.
        if (context instanceof RutaAsociadaFragment.RutaAsociadaListener) {
            listener = (RutaAsociadaFragment.RutaAsociadaListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 and param2 stay null when getArguments() returns null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the old host is no longer referenced.
        listener = null;
    }
}
