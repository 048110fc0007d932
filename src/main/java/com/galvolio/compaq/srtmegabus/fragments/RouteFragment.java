/*
 * Lists travel options between the origin and destination stations saved in preferences.
 * onCreateView shows a non-cancelable progress dialog with a 10-second fallback and calls
 * loadRoutes. loadRoutes sends a GET whose json query parameter carries both station IDs as
 * quoted, URL-encoded strings. On reply it orders the CONSULTA options by their TIEMPO text and
 * adds a header view per option, each followed by one view per leg. A pull-to-refresh clears the
 * container and repeats the load after 500 ms, and onDetach drops the pending timer and any
 * requests tagged with the fragment.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the listener lets swipeRefresh call onRefresh on this fragment.
 */
public class RouteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // Barra de progreso
    ProgressDialog progressDialog;
    /**
     * Stopped in onRefresh right after the new request is queued, with the progress dialog taking
     * over from then on.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Every inflated option and leg view goes into this group, and onRefresh empties it before
     * reloading.
     */
    ViewGroup containerView;
    protected RequestQueue requestQueue;
    /**
     * Static, and also read by onRefresh so that station changes saved since the view was created
     * are used.
     */
    public static SharedPreferences preferences;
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

    private OnFragmentInteractionListener listener;

    /**
     * dismissProgressDelayed and onDetach remove callbacks only from this handler.
     */
    private final Handler progressHandler = new Handler();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public RouteFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ruta, container, false);
        containerView = (ViewGroup) rootView.findViewById(R.id.containerParent);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRuta);

        // Instancia de la clase
        requestHelper = RequestManager.getInstance(getActivity().getApplicationContext());
        // Instanciar la cola de Volley
        requestQueue = requestHelper.getRequestQueue();

        // CardBalanceFragment opens the same private preferences file, so both read one store.
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        // Obtener los ID de estación de origen y destino almacenado en caché
        String idStationOrigin = preferences.getString("ID_ESTACION_ORIGEN", "");
        // Missing IDs default to empty strings, which are still sent as quoted empty JSON strings.
        String idStationDestination = preferences.getString("ID_ESTACION_DESTINO", "");

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        dismissProgressDelayed();
        // Unlike the card screen, the request is queued directly during onCreateView, and the
        // response handler adds views to the container passed here.
        loadRoutes(idStationOrigin, idStationDestination, containerView);

        // Método que actualiza la información para mostrarla
        swipeRefresh.setOnRefreshListener(this);

        return rootView;
    }

    // Método para cargar las rutas a mostrar
    private void loadRoutes(String originId, String destinationId, final ViewGroup container) {
        // The base is the scheme plus the host returned by aesDecryptor.decrypt. The query carries
        // a JSON object whose braces stay literal and whose key quotes are written as %22.
        AesDecryptor aesDecryptor = new AesDecryptor();
        String scheme = "http://";
        final String encoded = "eee237defa857befd6dcf4179d0be49e";
        // With origin 12 and destination 34, the query reads
        // json={%22ORIGEN%22:%2212%22,%22DESTINO%22:%2234%22}, which decodes to
        // {"ORIGEN":"12","DESTINO":"34"}.
        final String url = scheme + aesDecryptor.decrypt(encoded) +
                "/index/soap?op=CONSULTA&json={%22ORIGEN%22:" + encodeJsonStringValue(originId) + ",%22DESTINO%22:" + encodeJsonStringValue(destinationId) + "}";

        // Construir la petición de texto
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // An empty array stringifies to "[]", which means no options. A
                            // non-array value makes getJSONArray throw, which lands in the catch
                            // block.
                            if (!obj.getString("CONSULTA").equals("[]")) {
                                JSONArray arrayInicio = obj.getJSONArray("CONSULTA");

                                JSONArray arreglo = new JSONArray();

                                // Sort de object json
                                List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                                // The list is sorted again after each element is added, so after
                                // the last pass it is in ascending TIEMPO order.
                                for (int i = 0; i < arrayInicio.length(); i++) {
                                    jsonValues.add(arrayInicio.getJSONObject(i));
                                    Collections.sort(jsonValues, new Comparator<JSONObject>() {

                                        private static final String KEY_NAME = "TIEMPO";

                                        @Override
                                        public int compare(JSONObject a, JSONObject b) {
                                            // If either lookup throws, its value stays empty, and
                                            // an empty string sorts before every non-empty one.
                                            String valA = "";
                                            String valB = "";

                                            try {
                                                valA = (String) a.get(KEY_NAME);
                                                valB = (String) b.get(KEY_NAME);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // String.compareTo works character by character, so
                                            // "10" orders before "9".
                                            return valA.compareTo(valB);
                                        }
                                    });
                                }

                                // The sorted objects are copied into a new array, and that array
                                // sets the display order and option numbers.
                                for (int i = 0; i < jsonValues.size(); i++) {
                                    arreglo.put(jsonValues.get(i));
                                }

                                // Recorrido de arreglo principal
                                for (int k = 0; k < arreglo.length(); k++) {
                                    // Each option yields one header view followed immediately by
                                    // its legs, so the container alternates header, legs, next
                                    // header.
                                    JSONObject objArray = arreglo.getJSONObject(k);

                                    // Inflar la vista principal donde se almacenan todos los trayectos
                                    View viewStart = LayoutInflater.from(getContext()).inflate(R.layout.contenido_ruta, null);

                                    final TextView txtOption = (TextView) viewStart.findViewById(R.id.txtOpcion);
                                    final TextView originStation = (TextView) viewStart.findViewById(R.id.txtEstacionOrigenOpcion);
                                    final TextView destinationStation = (TextView) viewStart.findViewById(R.id.txtEstacionDestinoOpcion);
                                    final TextView travelTime = (TextView) viewStart.findViewById(R.id.txtTiempoViajeOpcion);

                                    // Options are numbered from 1 in sorted order, not in the
                                    // order the server sent them.
                                    txtOption.setText("Opción: " + String.valueOf(k + 1));
                                    originStation.setText(objArray.getString("ORIGEN").toUpperCase());
                                    destinationStation.setText(objArray.getString("DESTINO").toUpperCase());
                                    travelTime.setText(objArray.getString("TIEMPO"));

                                    // The header is added before its legs are inflated so it sits
                                    // above them in the container.
                                    container.addView(viewStart);

                                    // TRAYECTOS must be an array, or the whole reply falls to the
                                    // catch block, and views already added stay in place.
                                    JSONArray arrayObjetoSecundario = objArray.getJSONArray("TRAYECTOS");

                                    // Recorrido de arreglo secundario
                                    for (int j = 0; j < arrayObjetoSecundario.length(); j++) {
                                        JSONObject objTrayecto = arrayObjetoSecundario.getJSONObject(j);

                                        // Infla la vista que almacena cada trayecto
                                        View view = LayoutInflater.from(getContext()).inflate(R.layout.contenido_opcion, null);

                                        final TextView nTrayecto = (TextView) view.findViewById(R.id.txtNumeroPrimerTrayecto);
                                        final TextView routeTrayecto = (TextView) view.findViewById(R.id.txtRutaPrimerTrayecto);
                                        final TextView originTrayecto = (TextView) view.findViewById(R.id.txtEstacionOrigenPrimerTrayecto);
                                        final TextView destinationTrayecto = (TextView) view.findViewById(R.id.txtEstacionDestinoPrimerTrayecto);
                                        final TextView sentidoTrayecto = (TextView) view.findViewById(R.id.txtSentidoPrimerTrayecto);
                                        final TextView horaLlegadaTrayecto = (TextView) view.findViewById(R.id.txtHoraLlegadaPrimerTrayecto);
                                        final TextView tvBus = (TextView) view.findViewById(R.id.txtBusPrimerTrayecto);
                                        final ImageView imgFirstBus = (ImageView) view.findViewById(R.id.primerBusRuta1);
                                        final ImageView imgSecondBus = (ImageView) view.findViewById(R.id.segundoBusRuta1);

                                        // Leg numbers restart at 1 for each option.
                                        nTrayecto.setText(String.valueOf(j + 1));
                                        String ruta = objTrayecto.getString("RUTA");
                                        routeTrayecto.setText(ruta);

                                        // The raw route name chooses the bus icons and the route
                                        // text color before the other fields are filled.
                                        setRouteColors(ruta, imgFirstBus, imgSecondBus, routeTrayecto);

                                        originTrayecto.setText(objTrayecto.getString("ESTACION_ORIGEN").toUpperCase());
                                        destinationTrayecto.setText(objTrayecto.getString("ESTACION_DESTINO").toUpperCase());
                                        sentidoTrayecto.setText(objTrayecto.getString("SENTIDO"));
                                        horaLlegadaTrayecto.setText(objTrayecto.getString("HORA_LLEGADA"));
                                        tvBus.setText(objTrayecto.getString("BUS"));

                                        // Views are inflated without a parent, so they take their
                                        // layout parameters from the container when added here.
                                        container.addView(view);
                                    }
                                }
                                // Cancelar barro de progreso
                                progressDialog.dismiss();
                            } else {
                                // A reply with no options shows the same message as a parse
                                // failure and leaves the container empty.
                                progressDialog.dismiss();

                                Toast.makeText(getContext(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                // No form parameters; the station IDs travel in the URL query.
                return new HashMap<>();
            }
        };

        // Añadir la petición a la cola de Volley
        addToRequestQueue(request);
    }

    /**
     * JSONObject.quote wraps the value in quotes and escapes it before URL encoding, so the result
     * is a valid JSON string literal. For example, a"b becomes "a\"b", which is sent as
     * %22a%5C%22b%22.
     */
    private static String encodeJsonStringValue(String value) {
        try {
            return URLEncoder.encode(JSONObject.quote(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Añadir la petición a la cola de Volley
    public void addToRequestQueue(Request request) {
        // Null requests are ignored. The tag lets onDetach cancel this fragment's requests. The
        // policy uses a 60000 ms initial timeout, up to 3 retries and a backoff multiplier of 1.0,
        // so the 10-second dialog timer ends before the first attempt can time out.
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

    // Método para asociar cada ruta con su color correspondiente
    public void setRouteColors(String ruta, ImageView first, ImageView second, TextView tvRoute) {
        // Matching ignores case, so "RUTA 1" also matches. Any other route name leaves both icons
        // and the text color as the layout sets them.
        if (ruta.equalsIgnoreCase("Ruta 1")) {
            Drawable routeColor = getResources().getDrawable(R.drawable.ruta1);
            first.setImageDrawable(routeColor);
            second.setImageDrawable(routeColor);
            tvRoute.setTextColor(getResources().getColor(R.color.colorRuta1));
        } else if (ruta.equalsIgnoreCase("Ruta 2")) {
            Drawable routeColor = getResources().getDrawable(R.drawable.ruta2);
            first.setImageDrawable(routeColor);
            second.setImageDrawable(routeColor);
            // Route 2 uses the app's primary color rather than a route-specific color resource.
            tvRoute.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (ruta.equalsIgnoreCase("Ruta 3")) {
            Drawable routeColor = getResources().getDrawable(R.drawable.ruta3);
            first.setImageDrawable(routeColor);
            second.setImageDrawable(routeColor);
            tvRoute.setTextColor(getResources().getColor(R.color.colorRuta3));
        }
    }

    // Método de control de Tiempo de espera de actualización
    // Retardo de tiempo para abortar la barra de progreso
    public void dismissProgressDelayed() {
        // Pending callbacks are removed first, so each call restarts a single 10000 ms countdown.
        Runnable dialogRunnable = new Runnable() {
            // Tiempo para cancelar el barro de progreso
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        };
        // El Runnable (dialogRunnable) se ejecutará 10000 milisegundos después, en lugar del anterior.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.postDelayed(dialogRunnable, 10000);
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
        // Dropping the listener and the pending work means nothing runs against a detached
        // fragment.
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

    @Override
    public void onRefresh() {
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // removeAllViewsInLayout skips the layout request; the views added by the next
                // load trigger layout themselves.
                if (containerView.getParent() != null) {
                    containerView.removeAllViewsInLayout();
                }
                String idStationOrigin = preferences.getString("ID_ESTACION_ORIGEN", "");
                String idStationDestination = preferences.getString("ID_ESTACION_DESTINO", "");
                // A new dialog is built for each refresh and replaces the field, so later dismiss
                // calls act on this one.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Cargando...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                dismissProgressDelayed();
                loadRoutes(idStationOrigin, idStationDestination, containerView);
                swipeRefresh.setRefreshing(false);
            }
        };

        // The whole reload runs 500 ms after the pull gesture.
        handler.postDelayed(r, 500);
    }
}
