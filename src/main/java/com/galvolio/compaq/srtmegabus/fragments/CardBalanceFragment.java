/*
 * Shows a transit card's details and balance on a two-sided card that flips in 3D. onCreateView
 * binds the views, reads the saved card serial and shows a blocking progress dialog with a
 * 15-second fallback dismiss. It then posts loadCardDetails, which sends a GET through the shared
 * Volley queue and fills both card faces from the JSON reply. setCardStyle picks images and colors
 * from the card's type code, and flipCard animates between the faces using the showingBack flag.
 * Before any flip, findCardViews, loadFlipAnimators and updateCameraDistance must run, because
 * flipCard and updateCameraDistance use the fields those calls set.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvolio.compaq.srtmegabus.R;
import com.galvolio.compaq.srtmegabus.crypto.AesDecryptor;
import com.galvolio.compaq.srtmegabus.network.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento que muestra los datos y el saldo de una tarjeta.
 */
public class CardBalanceFragment extends Fragment {
    /**
     * One dialog is shared by onCreateView, the response and error handlers and the
     * delayed-dismiss runnable, and whichever of them runs first closes it.
     */
    ProgressDialog progressDialog;
    /**
     * Taken from the RequestManager singleton in onCreateView, and fetched again by
     * addToRequestQueue if it is still null.
     */
    protected RequestQueue requestQueue;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys read by onCreate into firstParam and secondParam.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreateView, so addToRequestQueue must not run before the view is created.
     */
    private RequestManager requestHelper;

    private String firstParam;
    private String secondParam;

    /**
     * Both faces are null until findCardViews runs, and each flip path calls it just before
     * flipping.
     */
    private View backCard;
    private View frontCard;

    private OnFragmentInteractionListener listener;

    private ImageView frontCardImage, backCardImage, tapHintImage;
    private TextView cardTypeBack, balanceView, lastUseView;
    private TextView frontSerial, serialBack, profileBack;
    private TextView typeTitle, balanceTitle, profileTitle, lastUseTitle;

    /**
     * Rebuilt on every flip by loadFlipAnimators; flipOutAnimator drives the face leaving and
     * flipInAnimator drives the face arriving.
     */
    private AnimatorSet flipOutAnimator, flipInAnimator;

    /**
     * Static, so every instance shares the last value assigned in onCreateView.
     */
    public static SharedPreferences preferences;

    /**
     * False means the front face is visible; flipCard inverts it after starting both animators.
     */
    private boolean showingBack = false;

    /**
     * Only callbacks posted to this handler are removed by dismissProgressDelayed and onDetach;
     * the Handlers created inline in this class are separate from it.
     */
    private final Handler progressHandler = new Handler();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public CardBalanceFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_saldo_tarjeta, container, false);
        // Front-face views, the tap hint image and the balance value.
        frontCardImage = (ImageView) rootView.findViewById(R.id.megatarjetaFront);
        frontSerial = (TextView) rootView.findViewById(R.id.serialTarjetaFront);
        tapHintImage = (ImageView) rootView.findViewById(R.id.pulsaPantalla);
        backCardImage = (ImageView) rootView.findViewById(R.id.megatarjetaTrasera);
        balanceView = (TextView) rootView.findViewById(R.id.saldoTarjeta);

        // Cara trasera de la tarjeta
        serialBack = (TextView) rootView.findViewById(R.id.serialTarjetaBack);
        profileBack = (TextView) rootView.findViewById(R.id.perfilTarjetaBack);
        cardTypeBack = (TextView) rootView.findViewById(R.id.tipoTarjetaBack);
        lastUseView = (TextView) rootView.findViewById(R.id.fechaUltimoUso);

        // Títulos de TextView
        profileTitle = (TextView) rootView.findViewById(R.id.tituloPerfil);
        typeTitle = (TextView) rootView.findViewById(R.id.tituloTipoTarjeta);
        balanceTitle = (TextView) rootView.findViewById(R.id.tituloSaldo);
        lastUseTitle = (TextView) rootView.findViewById(R.id.tituloUltimoUso);

        // Instancia de la clase
        requestHelper = RequestManager.getInstance(getActivity().getApplicationContext());
        // Instanciar la cola de Volley
        requestQueue = requestHelper.getRequestQueue();

        // RouteFragment opens the same private preferences file, so both fragments read one store.
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Obtener el serial de la tarjeta almacenado en caché
        final String serialTarjeta = preferences.getString("SERIAL_TARJETA", "");

        // The views and animators are fetched again on every tap, so the flip always targets the
        // current layout and uses fresh animator objects.
        frontCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findCardViews(rootView);
                loadFlipAnimators();
                updateCameraDistance();
                flipCard(rootView);
            }
        });

        // The user cannot cancel the dialog, so only a response, an error or the 15-second timer
        // started on the next lines closes it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        dismissProgressDelayed();

        // Consultar los datos de la tarjeta después de mostrar la vista
        new Handler().post(new Runnable(){
            @Override
            public void run() {
                // The serial defaults to an empty string when none is saved, which sends an empty
                // TAR value. The server's answer then decides between the "No existe tarjeta"
                // branch and the error branches.
                loadCardDetails(
                        serialTarjeta,
                        frontCardImage,
                        backCardImage,
                        frontSerial,
                        serialBack,
                        profileTitle,
                        profileBack,
                        typeTitle,
                        cardTypeBack,
                        balanceTitle,
                        balanceView,
                        lastUseTitle,
                        lastUseView,
                        tapHintImage,
                        rootView
                );
            }
        });

        // The detail fragment replaces the shared container and goes on the back stack, so
        // pressing Back rebuilds this view through onCreateView and sends the request again.
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.detalleTarjeta);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getFragmentManager();
                CardDetailFragment cardDetailFragment = new CardDetailFragment();
                manager.beginTransaction().replace(R.id.contenedor, cardDetailFragment).addToBackStack(null).commit();

            }
        });

        return rootView;
    }

    /**
     * onCreateView passes the fields themselves, so each parameter and the field of the same role
     * refer to one view. Several parameters shadow fields of the same name. The URL is the scheme,
     * the host returned by aesDecryptor.decrypt, the path and the encoded serial.
     */
    private void loadCardDetails(String serial, final ImageView megaFront, final ImageView megaBack, final TextView frontText, final TextView backText, final TextView perfilTitle, final TextView perfilBody, final TextView typeTitle, final TextView typeBody, final TextView balanceTitle, final TextView balanceBody, final TextView lastUseTitle, final TextView lastUseBody, final ImageView imgTap, final View rootView) {
        AesDecryptor aesDecryptor = new AesDecryptor();
        String scheme = "http://";
        final String encoded = "eee237defa857befd6dcf4179d0be49e";
        // For a serial "12 34", URLEncoder produces TAR=12+34.
        final String url = scheme + aesDecryptor.decrypt(encoded) +
                "/Movtarjetaws?TAR=" + encodeQueryValue(serial);

        // Construir la petición de texto
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        // The reply must be a JSON object with a DETALLES_TARJETA key, or
                        // getString throws and the catch below shows "Inténtelo de nuevo". An
                        // empty array stringifies to "[]", which is treated as no card. Any other
                        // value is parsed again as a JSON object.
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getString("DETALLES_TARJETA").equals("[]")) {
                                JSONObject jObj = new JSONObject(obj.getString("DETALLES_TARJETA"));

                                // Titles are filled only once data exists, and the else branch
                                // blanks them again.
                                profileTitle.setText("Perfil: ");
                                typeTitle.setText("Tipo: ");
                                balanceTitle.setText("Saldo Actual: ");
                                lastUseTitle.setText("Último uso: ");

                                // The serial is written on both faces so it shows whichever side
                                // is up.
                                frontSerial.setText(jObj.getString("SERIAL"));
                                serialBack.setText(jObj.getString("SERIAL"));
                                profileBack.setText(jObj.getString("TIPO_CLIENTE"));
                                cardTypeBack.setText(jObj.getString("SIGLA_PLASTICO"));
                                balanceView.setText(jObj.getString("PESOS"));
                                lastUseView.setText(jObj.getString("FECHA_ULIMO_USO"));

                                // Styling runs after the text is set and uses the same
                                // SIGLA_PLASTICO value shown on the back.
                                setCardStyle(jObj.getString("SIGLA_PLASTICO"), megaFront, megaBack, frontText, backText, perfilTitle, perfilBody, typeTitle, typeBody, balanceTitle, balanceBody, lastUseTitle, lastUseBody, imgTap);

                                // Cancelar barro de progreso
                                progressDialog.dismiss();

                                // Voltear la tarjeta tras una breve espera
                                new Handler().post(new Runnable(){
                                    @Override
                                    public void run() {
                                        // On the first pass count becomes 1 and the code sleeps
                                        // 700 ms. On the second pass count is 2, so the card flips
                                        // and the method returns, giving exactly one 700 ms wait
                                        // before the flip. If the sleep is interrupted, the trace
                                        // is printed and the next pass flips right away.
                                        int count = 0;
                                        for (int i = 0; i < 2; i++) {
                                            count++;
                                            try {
                                                if (count == 2) {
                                                    findCardViews(rootView);
                                                    loadFlipAnimators();
                                                    updateCameraDistance();
                                                    flipCard(rootView);
                                                    return;
                                                }
                                                Thread.sleep(700);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Only the title labels are cleared; the value views keep whatever
                                // text they already had.
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), "No existe tarjeta", Toast.LENGTH_SHORT).show();
                                perfilTitle.setText("");
                                typeTitle.setText("");
                                balanceTitle.setText("");
                                lastUseTitle.setText("");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, a missing key or a non-object DETALLES_TARJETA all
                            // end here.
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this for connection failures, timeouts after the retry policy runs
                // out, and HTTP error statuses.
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Verifique su conexión de internet", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Reescribir los encabezados del servicio
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                // One header is sent with every attempt of this request.
                params.put("content-type", "application/json;charset=utf-8");

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form parameters; the serial travels in the URL query.
                return new HashMap<>();
            }
        };

        // Añadir la petición a la cola de Volley
        addToRequestQueue(request);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rewrapped
     * as unchecked rather than declared. The caller's value is never null because the preference
     * default is an empty string.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only three type codes change anything; any other code leaves the layout's default images and
     * colors.
     */
    private void setCardStyle(String sigla, ImageView megaFront, ImageView megaBack, TextView frontText, TextView backText, TextView perfilTitle, TextView perfilBody, TextView typeTitle, TextView typeBody, TextView balanceTitle, TextView balanceBody, TextView lastUseTitle, TextView lastUseBody, ImageView img) {
        switch (sigla) {
            // The anonymous card recolors all ten text views with colorFondo and switches the tap
            // hint to its white image.
            case "ANONIMA":
                megaFront.setImageDrawable(getResources().getDrawable(
                        R.drawable.megatarjeta_anonima));
                megaBack.setImageDrawable(getResources().getDrawable(
                        R.drawable.tarjeta_trasera));
                frontText.setTextColor(getResources().getColor(R.color.colorFondo));
                backText.setTextColor(getResources().getColor(R.color.colorFondo));
                perfilTitle.setTextColor(getResources().getColor(R.color.colorFondo));
                perfilBody.setTextColor(getResources().getColor(R.color.colorFondo));
                typeTitle.setTextColor(getResources().getColor(R.color.colorFondo));
                typeBody.setTextColor(getResources().getColor(R.color.colorFondo));
                balanceTitle.setTextColor(getResources().getColor(R.color.colorFondo));
                balanceBody.setTextColor(getResources().getColor(R.color.colorFondo));
                lastUseTitle.setTextColor(getResources().getColor(R.color.colorFondo));
                lastUseBody.setTextColor(getResources().getColor(R.color.colorFondo));
                img.setImageDrawable(getResources().getDrawable(
                        R.drawable.pulsar_pantalla_blanco));
                break;
            // Only the two card images and the tap hint change, and the text colors stay as the
            // layout sets them.
            case "PERSONALIZADA":
                megaFront.setImageDrawable(getResources().getDrawable(
                        R.drawable.tarjeta_personalizada));
                megaBack.setImageDrawable(getResources().getDrawable(
                        R.drawable.tarjeta_personalizada_trasera));
                img.setImageDrawable(getResources().getDrawable(
                        R.drawable.pulsar_pantalla));
                break;
            // Only the back image changes, and the front keeps its layout default.
            case "RETORNABLE":
                // Hacer la comparación contra el nombre para modificar los archivos drawable
                megaBack.setImageDrawable(getResources().getDrawable(
                        R.drawable.tarjeta_retornable));
                break;
        }
    }

    /*
 * Method to calculate camera distance for animations
 */
    private void updateCameraDistance() {
        // Scaling by density keeps the perspective alike across screens; on a density of 2.0 the
        // distance is 16000.
        float scale = getResources().getDisplayMetrics().density * 8000;
        frontCard.setCameraDistance(scale);
        backCard.setCameraDistance(scale);
    }

    /*
     * Method to Load animators from XML
     */
    private void loadFlipAnimators() {
        // The cast requires the root of each animator XML to be a set, or a ClassCastException is
        // thrown.
        flipOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(
                getContext(), R.anim.out_animation);
        flipInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(
                getContext(), R.anim.in_animation);
    }

    /*
     * Method to initialise the card views from the current rootView.
     */
    private void findCardViews(View rootView) {
        // These are the containers of each face, so the animation moves the image together with
        // its text.
        backCard = rootView.findViewById(R.id.card_back);
        frontCard = rootView.findViewById(R.id.card_front);
    }

    /*
     * Method to swap animations and change the card state
     */
    public void flipCard(View rootView) {
        // Both animators start together, so the outgoing and incoming faces rotate at the same
        // time.
        if (!showingBack) {
            flipOutAnimator.setTarget(frontCard);
            flipInAnimator.setTarget(backCard);
            flipOutAnimator.start();
            flipInAnimator.start();
            showingBack = true;
        } else {
            flipOutAnimator.setTarget(backCard);
            flipInAnimator.setTarget(frontCard);
            flipOutAnimator.start();
            flipInAnimator.start();
            showingBack = false;
        }
    }

    // Añadir la petición a la cola de Volley
    public void addToRequestQueue(Request request) {
        // Null requests are ignored. The fragment is the tag so that onDetach's cancelAll(this)
        // can find its requests. The policy uses a 60000 ms initial timeout, up to 3 retries and a
        // backoff multiplier of 1.0, so the 15-second dialog timer ends well before the first
        // attempt can time out.
        if (request != null) {
            request.setTag(this);
            if (requestQueue == null) {
                requestQueue = requestHelper.getRequestQueue();
            }
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    3,
                    1.0F
            ));
            requestQueue.add(request);
        }
    }

    // Método de control de Tiempo de espera de actualización
    // Retardo de tiempo para abortar la barra de progreso
    public void dismissProgressDelayed() {
        // Pending callbacks are removed first, so calling this again restarts the 15000 ms
        // countdown instead of adding a second timer.
        Runnable dialogRunnable = new Runnable() {
            // Tiempo para cancelar el barro de progreso
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        };
        // El Runnable (dialogRunnable) se ejecutará 15000 milisegundos después, en lugar del anterior.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.postDelayed(dialogRunnable, 15000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any hosting activity must implement the interface below, or attaching fails at once.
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
        // Arguments are optional, and without them both parameters stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is dropped so the detached fragment holds no link to the
        // activity.
        listener = null;
        // Ni la petición ni el temporizador llegan a un fragmento que ya salió
        progressHandler.removeCallbacksAndMessages(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    /**
     * Has no methods, so it serves only as the type that onAttach checks.
     */
    public interface OnFragmentInteractionListener {
    }
}
