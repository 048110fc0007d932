/*
 * Shows fourteen route map thumbnails and opens a zoomable map dialog when any of them is tapped.
 * onCreateView inflates the layout and looks up each thumbnail. It sets only the first one's
 * image, a bitmap passed through roundCorners with radius 1500, and gives every thumbnail a click
 * listener. Each listener inflates its own dialog layout, finds the PhotoView in it, sets that
 * route's drawable at full size and shows a new AlertDialog. roundCorners is static and uses none
 * of the fragment's state.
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

/**
 * Keeps no state between clicks, because each tap builds its dialog from scratch. The host context
 * must implement OnFragmentInteractionListener, which onAttach checks.
 */
public class MapFragment extends Fragment {


    /**
     * Declares no methods; onAttach only tests the host against it.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Returns a new bitmap of the same size whose pixels outside a rounded rectangle are
     * transparent, and leaves the source unmodified. It draws a rounded mask first and then
     * composites the source onto it, so the two draw calls must stay in this order.
     */
    public static Bitmap roundCorners(Bitmap source, int radius) {
        // ARGB_8888 keeps an alpha channel, which the masking needs to make the corners
        // transparent.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the mask's alpha matters. With SRC_IN the result color comes from the source, so
        // any fully opaque color gives the same output.
        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        // Anti-aliasing gives the mask's edge pixels partial alpha, so the rounded border fades
        // out instead of stepping.
        paint.setAntiAlias(true);
        // Keeps every pixel outside the shape at alpha 0, so SRC_IN later discards the source
        // there.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN scales each source pixel by the alpha already on the canvas. A corner pixel at
        // alpha 0 becomes fully transparent, a pixel inside the mask at alpha 255 keeps the source
        // unchanged, and an anti-aliased edge pixel at alpha 128 keeps about half its opacity.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Using the same rect as source and destination draws the bitmap at 1:1 with no scaling.
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }
    /**
     * Read from the arguments in onCreate when they are present; without arguments both stay null.
     */
    private String param1;
    private String param2;
    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;
    /**
     * The only thumbnail whose image is set in code, with the rounded bitmap.
     */
    private ImageView cuencaDqsMap;
    /**
     * This view and the twelve below it get only a click listener in this class; no image is set
     * for them here.
     */
    private ImageView bosquesMap;
    private ImageView sandiegoMap;
    private ImageView boqueronMap;
    private ImageView primaveraMap;
    private ImageView playaricaMap;
    private ImageView pueblosolMap;
    private ImageView milanMap;
    private ImageView camiloTorresMap;
    private ImageView pabloSextoMap;
    private ImageView bombayMap;
    private ImageView calle52Map;
    private ImageView marianaMap;
    private ImageView pinosMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every lookup below assumes this layout contains all fourteen ids. A missing id leaves
        // its field null, and the matching setOnClickListener call throws.
        View rootLayout = inflater.inflate(R.layout.fragment_cuenca_dqs, container, false);
        //Mapas destinos
        cuencaDqsMap = rootLayout.findViewById(R.id.imagenMapaCuencaDqs);
        bosquesMap = rootLayout.findViewById(R.id.imagenMapaBosques);
        sandiegoMap = rootLayout.findViewById(R.id.imagenMapaSandiego);
        boqueronMap = rootLayout.findViewById(R.id.imagenMapaBoqueron);
        primaveraMap = rootLayout.findViewById(R.id.imagenMapaPrimavera);
        playaricaMap = rootLayout.findViewById(R.id.imagenMapaPlayarica);
        pueblosolMap = rootLayout.findViewById(R.id.imagenMapaPueblosol);
        milanMap = rootLayout.findViewById(R.id.imagenMapaMilan);
        camiloTorresMap = rootLayout.findViewById(R.id.imagenMapacamiloTorres);
        pabloSextoMap = rootLayout.findViewById(R.id.imagenMapaPabloSexto);
        bombayMap = rootLayout.findViewById(R.id.imagenMapaBombay);
        calle52Map = rootLayout.findViewById(R.id.imagenMapaCalle52);
        marianaMap = rootLayout.findViewById(R.id.imagenMapaMariana);
        pinosMap = rootLayout.findViewById(R.id.imagenMapaPinos);
        //Colocar imagenes en los imageview correspondientes
        Bitmap mapaBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mapa_cuenca_dqs);
        // The decoded bitmap is rounded into a new copy, and the copy is displayed. Radius 1500 is
        // measured in pixels of the decoded bitmap, so how round it looks depends on that bitmap's
        // size.
        cuencaDqsMap.setImageBitmap(roundCorners(mapaBitmap, 1500));

        //Click Listener mapas destinos
        cuencaDqsMap.setOnClickListener(new View.OnClickListener() {
            // Runs on every tap and builds a new view and dialog each time, so nothing is shared
            // between openings.
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                // Inflated with no parent because setView attaches it to the dialog. The layout
                // must contain the PhotoView id looked up next; otherwise the lookup returns null
                // and setImageResource throws.
                View mView = getLayoutInflater().inflate(R.layout.dialog_cuenca_dqs, null);
                PhotoView mapa_cuenca_dqs = mView.findViewById(R.id.photoviewCuencaDqs);
                // Shows the full drawable in a PhotoView, which supports zoom and pan, unlike the
                // rounded thumbnail.
                mapa_cuenca_dqs.setImageResource(R.drawable.mapa_cuenca_dqs);
                mBuilder.setView(mView);
                // An AlertDialog is cancelable by default, so back or a tap outside closes it;
                // nothing here keeps a reference to it.
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        bosquesMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the first map. Each listener pairs one dialog layout, one
                // PhotoView id and one drawable, and all three must match for the dialog to open.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_bosques, null);
                PhotoView mapa_bosques = mView.findViewById(R.id.photoviewBosques);
                mapa_bosques.setImageResource(R.drawable.mapa_ruta_bosques);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        sandiegoMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_sandiego, null);
                PhotoView mapa_sandiego = mView.findViewById(R.id.photoviewSandiego);
                mapa_sandiego.setImageResource(R.drawable.mapa_ruta_sandiego);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        boqueronMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_boqueron, null);
                PhotoView mapa_boqueron = mView.findViewById(R.id.photoviewBoqueron);
                mapa_boqueron.setImageResource(R.drawable.mapa_ruta_boqueron);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        primaveraMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder takes the activity as its context, so the dialog uses the activity's
                // theme.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_primavera, null);
                PhotoView mapa_primavera = mView.findViewById(R.id.photoviewPrimavera);
                mapa_primavera.setImageResource(R.drawable.mapa_ruta_primavera);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        playaricaMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_playarica, null);
                PhotoView mapa_playarica = mView.findViewById(R.id.photoviewPlayarica);
                mapa_playarica.setImageResource(R.drawable.mapa_ruta_playarica);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        // Adding a route takes a new field, a lookup in the block above and a listener like this
        // one, with its own layout, PhotoView id and drawable.
        pueblosolMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_pueblosol, null);
                PhotoView mapa_pueblosol = mView.findViewById(R.id.photoviewPueblosol);
                mapa_pueblosol.setImageResource(R.drawable.mapa_ruta_pueblosol);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        milanMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_milan, null);
                PhotoView mapa_milan = mView.findViewById(R.id.photoviewMilan);
                mapa_milan.setImageResource(R.drawable.mapa_ruta_milan);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        camiloTorresMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_camilotorres, null);
                // The id photoviewCamilo and the drawable mapa_ruta_camilo are shorter than the
                // field name, so a name built from the field would not find them.
                PhotoView mapa_camilotorres = mView.findViewById(R.id.photoviewCamilo);
                mapa_camilotorres.setImageResource(R.drawable.mapa_ruta_camilo);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        pabloSextoMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_pablosexto, null);
                PhotoView mapa_pablosexto = mView.findViewById(R.id.photoviewPablosexto);
                mapa_pablosexto.setImageResource(R.drawable.mapa_ruta_pablosexto);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        bombayMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_bombay, null);
                PhotoView mapa_bombay = mView.findViewById(R.id.photoviewBombay);
                // The drawable is mapa_ruta_bombay2, not a name built from the field.
                mapa_bombay.setImageResource(R.drawable.mapa_ruta_bombay2);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        calle52Map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_calle52, null);
                PhotoView mapa_calle52 = mView.findViewById(R.id.photoviewCalle52);
                mapa_calle52.setImageResource(R.drawable.mapa_ruta_calle52);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        marianaMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_mariana, null);
                PhotoView mapa_mariana = mView.findViewById(R.id.photoviewMariana);
                mapa_mariana.setImageResource(R.drawable.mapa_ruta_mariana);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        pinosMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_mapa_pinos, null);
                PhotoView mapa_pinos = mView.findViewById(R.id.photoviewPinos);
                // Last of the fourteen listeners, so every thumbnail field now has one.
                mapa_pinos.setImageResource(R.drawable.mapa_ruta_pinos);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        // Returned with all fourteen listeners attached; this class never removes any of them.
        return rootLayout;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching fail with a
        // RuntimeException.
        if (context instanceof MapFragment.OnFragmentInteractionListener) {
            listener = (MapFragment.OnFragmentInteractionListener) context;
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
        // Drops the host reference so the detached fragment no longer points at the activity.
        listener = null;
    }
}
