/*
 * Shows a card's movement history as colored table rows fetched over HTTP. onCreateView shows a
 * non-cancelable progress dialog and schedules its dismissal after 10 seconds. It then posts a
 * task that reads the card serial from shared preferences and calls loadMovements, which builds a
 * GET request and hands it to enqueue. The response callback parses the JSON, inflates one row per
 * entry in MOVIMIENTOS, colors it through applyRowColor and appends it to the table; every
 * success, empty or failure path dismisses the dialog. onDetach removes the pending dismissal and
 * cancels the requests tagged with this fragment.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvolio.compaq.srtmegabus.R;
import com.galvolio.compaq.srtmegabus.network.RequestManager;
import com.galvolio.compaq.srtmegabus.crypto.AesDecryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view, request queue, preferences and progress dialog are all set up in onCreateView, so the
 * loading path and the callbacks rely on that method having run first.
 */
public class CardDetailFragment extends Fragment {

    /**
     * Static, so the last assignment in onCreateView is shared by every instance; the posted
     * loader reads the card serial from it.
     */
    public static SharedPreferences preferences;
    protected RequestQueue requestQueue;
    /**
     * Created and shown in onCreateView. Both the 10-second timer and each request callback
     * dismiss it, so whichever comes first hides it.
     */
    ProgressDialog progressDialog;
    private RequestManager requestManager;
    private OnFragmentInteractionListener listener;
    private String param1;
    private String param2;
    private TableLayout tableLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment. Only the delayed dismissal
     * is posted to it, which lets onDetach drop exactly that work with
     * removeCallbacksAndMessages(null).
     */
    private final Handler progressHandler = new Handler();


    /**
     * Builds a GET request for the given serial and enqueues it; the table is filled later, in the
     * callback. Rows are appended to whatever movementTable already holds, since nothing clears it
     * first.
     */
    private void loadMovements(String serial, final TableLayout movementTable) {
        AesDecryptor decryptor = new AesDecryptor();

        // The host part comes from the decryptor, and the serial is appended as the TAR query
        // value without URL encoding. An empty serial, which is the preference default, gives a
        // URL ending in TAR=.
        String url = "http://" + decryptor.decrypt("eee237defa857befd6dcf4179d0be49e") + "/Movtarjetaws?TAR=" + serial;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString returns an array value as its text, so an empty
                            // DETALLES_TARJETA array reads as exactly [] and selects the no-detail
                            // branch. A missing key throws and lands in the catch.
                            if (!object.getString("DETALLES_TARJETA").equals("[]")) {
                                // Reading MOVIMIENTOS as text and reparsing it accepts both a
                                // nested array and a string that holds array text.
                                JSONArray movim = new JSONArray(object.getString("MOVIMIENTOS"));
                                for (int i = 0; i < movim.length(); i++) {
                                    // A fresh row view is inflated for each movement with no
                                    // parent. The TableRow found by datosMovimientoTarjeta is what
                                    // gets added to the table.
                                    View tr = LayoutInflater.from(getContext()).inflate(R.layout.table_row_movimiento_tarjeta, null);
                                    TableRow tre = tr.findViewById(R.id.datosMovimientoTarjeta);
                                    TextView lmovtar = tr.findViewById(R.id.lugarMovimientoTarjeta);
                                    TextView rmovtar = tr.findViewById(R.id.rutaMovimientoTarjeta);
                                    TextView fmovtar = tr.findViewById(R.id.fechaMovimientoTarjeta);
                                    TextView vrmovtar = tr.findViewById(R.id.recargaMovimientoTarjeta);
                                    TextView smovtar = tr.findViewById(R.id.saldoMovimientoTarjeta);
                                    TextView spmovtar = tr.findViewById(R.id.saldoAnteriorMovimientoTarjeta);
                                    TextView contmovtar = tr.findViewById(R.id.contratoMovimientoTarjeta);
                                    JSONObject json_movtar = movim.getJSONObject(i);
                                    // Only the uppercase entity &Ntilde; is turned into Ñ; any
                                    // other entity is shown as sent.
                                    lmovtar.setText(json_movtar.getString("LUGAR(ESTACION_-_BUS)").replace("&Ntilde;", "Ñ"));
                                    rmovtar.setText(json_movtar.getString("RUTA"));
                                    fmovtar.setText(json_movtar.getString("FECHA_HORA"));
                                    vrmovtar.setText(json_movtar.getString("VALOR_RECARGA_EN_PESOS"));
                                    smovtar.setText(json_movtar.getString("SALDO_EN_PESOS"));
                                    spmovtar.setText(json_movtar.getString("SALDO_ANTERIOR_EN_PESOS"));
                                    contmovtar.setText(json_movtar.getString("TIPO_CONTRATO"));
                                    String mensaje = json_movtar.getString("MENSAJE");
                                    // MENSAJE picks the row background; a code that applyRowColor
                                    // doesn't match leaves the layout's own background.
                                    applyRowColor(mensaje, tre);
                                    movementTable.addView(tre);
                                }
                                // Reached only after every movement has become a row. If a key is
                                // missing partway through, the rows already added stay in the
                                // table and the catch dismisses the dialog instead.
                                progressDialog.dismiss();
                            } else {
                                Toast.makeText(getContext(), "No existe detalle de tarjeta", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // Covers malformed JSON and any missing key, since each getString
                            // throws when its key is absent.
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called once Volley has given up, after the retries configured in enqueue.
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Verifique su conexión de internet", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        enqueue(request);
    }

    /**
     * Maps a movement code to a row color by exact, case-sensitive match against nine codes; any
     * other code leaves the row unchanged.
     */
    private void applyRowColor(String typeAction, TableRow tre) {
        switch (typeAction) {
            case "RECR":
                tre.setBackgroundColor(getResources().getColor(R.color.colorTarjeta));
                break;
            case "REPS":
                tre.setBackgroundColor(getResources().getColor(R.color.colorReposicion));
                break;
            case "VCO":
                tre.setBackgroundColor(getResources().getColor(R.color.colorVentaContrato));
                break;
            case "VEN":
                tre.setBackgroundColor(getResources().getColor(R.color.colorVentaTarjeta));
                break;
            case "REE":
                tre.setBackgroundColor(getResources().getColor(R.color.colorReembolso));
                break;
            case "ANU":
                tre.setBackgroundColor(getResources().getColor(R.color.colorAnulacion));
                break;
            case "VAL":
                tre.setBackgroundColor(getResources().getColor(R.color.colorValidacionOK));
                break;
            case "VAL_TR":
                tre.setBackgroundColor(getResources().getColor(R.color.colorTransbordo));
                break;
            case "VAL_NO_OK":
                tre.setBackgroundColor(getResources().getColor(R.color.colorNOK));
                break;
        }
    }

    /**
     * Order matters here. The table and queue are set before the load, and the dialog is shown and
     * its timer armed before the request can answer.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootLayout = inflater.inflate(R.layout.fragment_detalle_tarjeta, container, false);
        tableLayout = rootLayout.findViewById(R.id.tablaMovimientoTarjeta);
        // The RequestManager singleton is given the application context rather than the activity.
        requestManager = RequestManager.getInstance(getActivity().getApplicationContext());
        requestQueue = requestManager.getRequestQueue();
        // The serial is read from this file under SERIAL_TARJETA; when it is absent, the empty
        // default is sent.
        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        dismissAfterDelay();
        // Posting to a Handler on the main looper runs the load after onCreateView has returned
        // its view, not during inflation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String serial = preferences.getString("SERIAL_TARJETA", "");
                loadMovements(serial, tableLayout);
            }
        });
        return rootLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context instanceof CardDetailFragment.OnFragmentInteractionListener) {
            listener = (CardDetailFragment.OnFragmentInteractionListener) context;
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

    /**
     * A null request is ignored. The tag is this fragment, which is what onDetach passes to
     * cancelAll. If the queue is still null it is fetched from requestManager, so onCreateView
     * must already have set that field.
     */
    public void enqueue(Request request) {
        if (request != null) {
            request.setTag(this);
            if (requestQueue == null)
                requestQueue = requestManager.getRequestQueue();
            // Timeout 60000 ms, 3 retries, multiplier 1.0. Volley grows each timeout by itself
            // times the multiplier, so the four attempts may wait 60, 120, 240 and 480 seconds, 15
            // minutes in all. The 10-second timer hides the dialog long before that.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    3, 1.0f));
            requestQueue.add(request);
        }
    }

    /**
     * Posts on progressHandler rather than a new Handler so that onDetach can remove it.
     */
    public void dismissAfterDelay() {
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        };
        progressHandler.postDelayed(runnableCode, 10000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Ni la petición ni el temporizador llegan a un fragmento que ya salió
        progressHandler.removeCallbacksAndMessages(null);
        // requestQueue is set in onCreateView, so a fragment detached before its view was created
        // has nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    /**
     * Declares no methods; onAttach only tests the host against it with instanceof.
     */
    public interface OnFragmentInteractionListener {
    }
}
