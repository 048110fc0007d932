/*
 * Shows a set of route map thumbnails and opens any of them as a zoomable picture in a dialog.
 * When the view is created, the main map thumbnail is decoded from resources and passed through
 * roundCorners, which masks it to a rounded rectangle. The other thumbnails keep whatever image
 * the layout gives them. Each thumbnail gets its own click listener, which inflates a dialog
 * layout, loads the full map drawable into the PhotoView inside it and shows the dialog. The host
 * must implement OnFragmentInteractionListener, which onAttach checks, and optional string
 * arguments are read in onCreate.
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

public class CubaMapFragment extends Fragment {

    /**
     * Filled from the arguments bundle in onCreate; stays null when no bundle was supplied or the
     * key is absent.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set to the host context in onAttach and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Thumbnail views looked up in onCreateView. Each is dereferenced right away to attach a click
     * listener, so the inflated layout must contain every one of their ids.
     */
    private ImageView imageCubaMap, image2500Lotes, imageTerranova, imageDorado, imageVillaligia, imageNaranjito, imageBelmonte;
    private ImageView imageEstadio1, imageGalicia, imageCerritos, imageMontelibano, imageMiraflores, imageSanFernando, imageAltavista, imageEstadio2, imageAltagracia,
              imageGuayacan, imageMorelia, imageMercasa, imagePerlasur, imageSanjoquin;

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, holding the input's pixels only
     * inside a rounded rectangle that covers the whole area; the input bitmap is not drawn on. It
     * first draws an opaque anti-aliased rounded rectangle as a mask, then draws the source over
     * it with SRC_IN, so each output pixel takes the source color weighted by the mask's alpha.
     * The radius is in bitmap pixels because the canvas has no scaling: for a 200x100 bitmap and
     * radius 20, each corner is cut along a 20-pixel arc and everything else is copied as it is.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius)
    {
        final int color = 0xff424242;
        // ARGB_8888 keeps an alpha channel, which the see-through corners need, and the new bitmap
        // starts with every pixel at alpha 0.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();

        final Paint paint = new Paint();
        // The same rect serves as both source and destination of the final draw, so pixels map one
        // to one with no scaling or offset.
        final Rect rect = new Rect(0, 0, srcWidth, srcHeight);
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        // Anti-aliasing gives the mask's curved edge partial alpha values, so the corner outline
        // comes out smooth instead of stepped.
        paint.setAntiAlias(true);
        // Drawn with alpha 0, this leaves the canvas transparent, and anything the mask does not
        // cover keeps alpha 0 in the result.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the paint's alpha matters for the mask, because SRC_IN later keeps the source
        // colors and uses just the destination alpha. This color is fully opaque, so inside the
        // shape the source shows at full strength.
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps a source pixel only where the destination already has alpha, so the bitmap
        // drawn next is clipped to the rounded rectangle. The mode has to be set after the mask is
        // drawn, or the mask itself would be clipped against the empty canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * The framework calls this no-argument form when it recreates the fragment, so any inputs must
     * come in through the arguments bundle rather than through constructor parameters.
     */
    public CubaMapFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onAttach and onCreate, so getContext and getActivity are available here. The
     * layout is inflated without being attached to container because the fragment manager attaches
     * the returned view itself. After that, every thumbnail is looked up and wired to its own
     * dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_cuenca_cuba, container, false);

        imageCubaMap = (ImageView) v.findViewById(R.id.imagenMapaCuencaCuba);
        image2500Lotes = (ImageView) v.findViewById(R.id.imagenMapa2500lotes);
        imageTerranova = (ImageView) v.findViewById(R.id.imagenMapaTerranova);
        imageDorado = (ImageView) v.findViewById(R.id.imagenMapaDorado);
        imageVillaligia = (ImageView) v.findViewById(R.id.imagenMapaVillaligia);
        imageNaranjito = (ImageView) v.findViewById(R.id.imagenMapaNaranjito);
        imageBelmonte = (ImageView) v.findViewById(R.id.imagenMapaBelmonte);
        imageEstadio1 = (ImageView) v.findViewById(R.id.imagenMapaEstadio1);
        imageGalicia = (ImageView) v.findViewById(R.id.imagenMapaGalicia);
        imageCerritos = (ImageView) v.findViewById(R.id.imagenMapaCerritos);
        imageMontelibano = (ImageView) v.findViewById(R.id.imagenMapaMontelibano);
        imageMiraflores = (ImageView) v.findViewById(R.id.imagenMapaMiraflores);
        imageSanFernando = (ImageView) v.findViewById(R.id.imagenMapaSanFernando);
        imageAltavista = (ImageView) v.findViewById(R.id.imagenMapaAltavista);
        imageEstadio2 = (ImageView) v.findViewById(R.id.imagenMapaEstadio2);
        imageAltagracia = (ImageView) v.findViewById(R.id.imagenMapaAltagracia);
        imageGuayacan = (ImageView) v.findViewById(R.id.imagenMapaGuayacan);
        imageMorelia = (ImageView) v.findViewById(R.id.imagenMapaMorelia);
        imageMercasa = (ImageView) v.findViewById(R.id.imagenMapaMercasa);
        imagePerlasur = (ImageView) v.findViewById(R.id.imagenMapaPerlasur);
        imageSanjoquin = (ImageView) v.findViewById(R.id.imagenMapaSanjoquin);

        // Only the main map is decoded and rounded here. roundCorners then allocates a second
        // bitmap the size of the decoded one, and its radius is measured in that bitmap's pixels,
        // so how round the corners look depends on the decoded size.
        Bitmap cuencaCubaBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mapa_cuenca_cuba);
        imageCubaMap.setImageBitmap(roundCorners(cuencaCubaBitmap, 1500));

        // Every listener follows the same steps: build a dialog on the host activity, inflate the
        // dialog layout with no parent, find its PhotoView by id, load the full map drawable, set
        // the view and show. Each click builds a new dialog and inflates a fresh view, so nothing
        // is shared between clicks. The dialog shows the plain resource, not the rounded thumbnail
        // bitmap.
        imageCubaMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // With a null parent, the layout parameters of the dialog layout's root are
                // ignored, and the dialog window decides the size.
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_cuenca_cuba, null);
                // The cast requires the view with this id in the dialog layout to be a PhotoView;
                // if the id is missing, the lookup gives null and the next line throws.
                PhotoView imageCuencaCuba = (PhotoView) view_mapa.findViewById(R.id.imageCuencaCuba);
                imageCuencaCuba.setImageResource(R.drawable.mapa_cuenca_cuba);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });
        // This uses the same pattern as the main map. Only the dialog layout, the PhotoView id and
        // the drawable change from listener to listener, so repointing one map means changing all
        // three together.
        image2500Lotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_2500lotes, null);
                PhotoView imageMapa2500lotes = (PhotoView) view_mapa.findViewById(R.id.imageMapa2500lotes);
                imageMapa2500lotes.setImageResource(R.drawable.mapa_ruta_2500lotes);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageTerranova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_terranova, null);
                PhotoView imageMapaTerranova = (PhotoView) view_mapa.findViewById(R.id.imageMapaTerranova);
                imageMapaTerranova.setImageResource(R.drawable.mapa_ruta_terranova);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        // From here on the PhotoView ids use the photoview prefix instead of the image prefix, and
        // each one must match the id declared in its own dialog layout.
        imageDorado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_dorado, null);
                PhotoView imageMapaDorado = (PhotoView) view_mapa.findViewById(R.id.photoviewDorado);
                imageMapaDorado.setImageResource(R.drawable.mapa_ruta_dorado);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageVillaligia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_villaligia, null);
                PhotoView imageMapaVillaligia = (PhotoView) view_mapa.findViewById(R.id.photoviewVillaligia);
                imageMapaVillaligia.setImageResource(R.drawable.mapa_ruta_villaligia);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageNaranjito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_naranjito, null);
                PhotoView imageMapaNaranjito = (PhotoView) view_mapa.findViewById(R.id.photoviewNaranjito);
                imageMapaNaranjito.setImageResource(R.drawable.mapa_ruta_naranjito);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageBelmonte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_belmonte, null);
                PhotoView imageMapaBelmonte = (PhotoView) view_mapa.findViewById(R.id.photoviewBelmonte);
                imageMapaBelmonte.setImageResource(R.drawable.mapa_ruta_belmonte);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        // This thumbnail loads mapa_ruta_estadio, while the second stadium thumbnail further down
        // loads mapa_ruta_estadio2.
        imageEstadio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_estadio1, null);
                PhotoView imageMapaEstadio1 = (PhotoView) view_mapa.findViewById(R.id.photoviewEstadio1);
                imageMapaEstadio1.setImageResource(R.drawable.mapa_ruta_estadio);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageGalicia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_galicia, null);
                PhotoView imageMapaGalicia = (PhotoView) view_mapa.findViewById(R.id.photoviewGalicia);
                imageMapaGalicia.setImageResource(R.drawable.mapa_ruta_galicia);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageCerritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_cerritos, null);
                PhotoView imageMapaCerritos = (PhotoView) view_mapa.findViewById(R.id.photoviewCerritos);
                imageMapaCerritos.setImageResource(R.drawable.mapa_ruta_cerritos);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageMontelibano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_montelibano, null);
                PhotoView imageMapaMontelibano = (PhotoView) view_mapa.findViewById(R.id.photoviewMontelibano);
                imageMapaMontelibano.setImageResource(R.drawable.mapa_ruta_montelibano);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageMiraflores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_miraflores, null);
                PhotoView imageMapaMiraflores = (PhotoView) view_mapa.findViewById(R.id.photoviewMiraflores);
                imageMapaMiraflores.setImageResource(R.drawable.mapa_ruta_miraflores);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        // The id here is photoviewSanfernando, with a lower-case f, even though the layout and
        // drawable are spelled sanfernando too. The id has to match the dialog layout exactly.
        imageSanFernando.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_sanfernando, null);
                PhotoView imageMapaSanFernando = (PhotoView) view_mapa.findViewById(R.id.photoviewSanfernando);
                imageMapaSanFernando.setImageResource(R.drawable.mapa_ruta_sanfernando);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageAltavista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_altavista, null);
                PhotoView imageMapaAltavista = (PhotoView) view_mapa.findViewById(R.id.photoviewAltavista);
                imageMapaAltavista.setImageResource(R.drawable.mapa_ruta_altavista);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageEstadio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_estadio2, null);
                PhotoView imageMapaEstadio2 = (PhotoView) view_mapa.findViewById(R.id.photoviewEstadio2);
                imageMapaEstadio2.setImageResource(R.drawable.mapa_ruta_estadio2);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageAltagracia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_altagracia, null);
                PhotoView imageMapaAltagracia = (PhotoView) view_mapa.findViewById(R.id.photoviewAltagracia);
                imageMapaAltagracia.setImageResource(R.drawable.mapa_ruta_altagracia);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageGuayacan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_guayacan, null);
                PhotoView imageMapaGuayacan = (PhotoView) view_mapa.findViewById(R.id.photoviewGuayacan);
                imageMapaGuayacan.setImageResource(R.drawable.mapa_ruta_guayacan);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageMorelia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_morelia, null);
                PhotoView imageMapaMorelia = (PhotoView) view_mapa.findViewById(R.id.photoviewMorelia);
                imageMapaMorelia.setImageResource(R.drawable.mapa_ruta_morelia);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageMercasa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_mercasa, null);
                PhotoView imageMapaMercasa = (PhotoView) view_mapa.findViewById(R.id.photoviewMercasa);
                imageMapaMercasa.setImageResource(R.drawable.mapa_ruta_mercasa);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imagePerlasur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The layout, id and drawable names for this thumbnail use perla instead of the
                // field name.
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_perla, null);
                PhotoView imageMapaPerlasur = (PhotoView) view_mapa.findViewById(R.id.photoviewPerla);
                imageMapaPerlasur.setImageResource(R.drawable.mapa_ruta_perla);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        imageSanjoquin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The layout and id use joaquin, while the drawable uses sanjoaquin. All three
                // must exist under these exact names.
                View view_mapa = getLayoutInflater().inflate(R.layout.dialog_mapa_joaquin, null);
                PhotoView imageMapaSanjoaquin = (PhotoView) view_mapa.findViewById(R.id.photoviewJoaquin);
                imageMapaSanjoaquin.setImageResource(R.drawable.mapa_ruta_sanjoaquin);
                builder.setView(view_mapa);
                builder.create().show();
            }
        });

        // The returned view becomes the fragment's view. The listeners call getActivity and
        // getLayoutInflater only at click time, so those calls depend on the fragment still being
        // attached when a thumbnail is tapped.
        return v;
    }

    /**
     * Dropping the reference keeps the fragment from holding on to a host it is no longer attached
     * to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs before onCreate. A host that does not implement OnFragmentInteractionListener makes the
     * attach fail with a RuntimeException naming that host, so the fragment can only be added
     * inside such a context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * getArguments is null when no bundle was set, and then both fields stay null. With a bundle
     * present, a missing key also gives null from getString.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * It declares no methods, so a host passes the check in onAttach just by implementing it.
     */
    public interface OnFragmentInteractionListener {
    }

}
