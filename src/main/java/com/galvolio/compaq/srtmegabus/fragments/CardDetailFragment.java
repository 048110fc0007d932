package com.galvolio.compaq.srtmegabus.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.m;
import com.a.a.n;
import com.a.a.s;
import com.galvolio.compaq.srtmegabus.R;
import com.galvolio.compaq.srtmegabus.network.RequestManager;
import com.galvolio.compaq.srtmegabus.crypto.AesDecryptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailFragment extends android.support.v4.a.i {

    public static SharedPreferences preferences;
    protected m requestQueue;
    ProgressDialog progressDialog;
    private RequestManager requestManager;
    private OnFragmentInteractionListener listener;
    private String param1;
    private String param2;
    private TableLayout tableLayout;
    private final Handler progressHandler = new Handler();


    private void loadMovements(String serialT, final TableLayout tablemov) {
        AesDecryptor decryptor = new AesDecryptor();

        String url = "http://" + decryptor.decrypt("eee237defa857befd6dcf4179d0be49e") + "/Movtarjetaws?TAR=" + serialT;
        com.a.a.a.i jsobjectrequest = new com.a.a.a.i(0, url,
                new n.b<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (!object.getString("DETALLES_TARJETA").equals("[]")) {
                                JSONArray movim = new JSONArray(object.getString("MOVIMIENTOS"));
                                for (int i = 0; i < movim.length(); i++) {
                                    View tr = LayoutInflater.from(j()).inflate(R.layout.table_row_movimiento_tarjeta, null);
                                    TableRow tre = tr.findViewById(R.id.datosMovimientoTarjeta);
                                    TextView lmovtar = tr.findViewById(R.id.lugarMovimientoTarjeta);
                                    TextView rmovtar = tr.findViewById(R.id.rutaMovimientoTarjeta);
                                    TextView fmovtar = tr.findViewById(R.id.fechaMovimientoTarjeta);
                                    TextView vrmovtar = tr.findViewById(R.id.recargaMovimientoTarjeta);
                                    TextView smovtar = tr.findViewById(R.id.saldoMovimientoTarjeta);
                                    TextView spmovtar = tr.findViewById(R.id.saldoAnteriorMovimientoTarjeta);
                                    TextView contmovtar = tr.findViewById(R.id.contratoMovimientoTarjeta);
                                    JSONObject json_movtar = new JSONObject();
                                    json_movtar = movim.getJSONObject(i);
                                    lmovtar.setText(json_movtar.getString("LUGAR(ESTACION_-_BUS)").replace("&Ntilde;", "Ñ"));
                                    rmovtar.setText(json_movtar.getString("RUTA"));
                                    fmovtar.setText(json_movtar.getString("FECHA_HORA"));
                                    vrmovtar.setText(json_movtar.getString("VALOR_RECARGA_EN_PESOS"));
                                    smovtar.setText(json_movtar.getString("SALDO_EN_PESOS"));
                                    spmovtar.setText(json_movtar.getString("SALDO_ANTERIOR_EN_PESOS"));
                                    contmovtar.setText(json_movtar.getString("TIPO_CONTRATO"));
                                    String mensaje = json_movtar.getString("MENSAJE");
                                    applyRowColor(mensaje, tre);
                                    tablemov.addView(tre);
                                }
                                progressDialog.dismiss();
                            } else {
                                Toast.makeText(j(), "No existe detalle de tarjeta", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(j(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new n.a() {
            @Override
            public void a(s error) {
                progressDialog.dismiss();
                Toast.makeText(j(), "Verifique su conexión de internet", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> g() {
                Map<String, String> headers = new HashMap<>();
                headers.put("content-type", "application/json;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        enqueue(jsobjectrequest);
    }

    private void applyRowColor(String typeAction, TableRow tre) {
        switch (typeAction) {
            case "RECR":
                tre.setBackgroundColor(l().getColor(R.color.colorTarjeta));
                break;
            case "REPS":
                tre.setBackgroundColor(l().getColor(R.color.colorReposicion));
                break;
            case "VCO":
                tre.setBackgroundColor(l().getColor(R.color.colorVentaContrato));
                break;
            case "VEN":
                tre.setBackgroundColor(l().getColor(R.color.colorVentaTarjeta));
                break;
            case "REE":
                tre.setBackgroundColor(l().getColor(R.color.colorReembolso));
                break;
            case "ANU":
                tre.setBackgroundColor(l().getColor(R.color.colorAnulacion));
                break;
            case "VAL":
                tre.setBackgroundColor(l().getColor(R.color.colorValidacionOK));
                break;
            case "VAL_TR":
                tre.setBackgroundColor(l().getColor(R.color.colorTransbordo));
                break;
            case "VAL_NO_OK":
                tre.setBackgroundColor(l().getColor(R.color.colorNOK));
                break;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootLayout = inflater.inflate(R.layout.fragment_detalle_tarjeta, container, false);
        tableLayout = rootLayout.findViewById(R.id.tablaMovimientoTarjeta);
        requestManager = RequestManager.getInstance(k().getApplicationContext());
        requestQueue = requestManager.getRequestQueue();
        preferences = k().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(j());
        progressDialog.setMessage("Cargando...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        dismissAfterDelay();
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
    public void a(Context context) {
        super.a(context);
        if (context instanceof CardDetailFragment.OnFragmentInteractionListener) {
            listener = (CardDetailFragment.OnFragmentInteractionListener) context;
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

    public void enqueue(com.a.a.l request) {
        if (request != null) {
            request.a(this);
            if (requestQueue == null)
                requestQueue = requestManager.getRequestQueue();
            request.a(new com.a.a.e(
                    60000,
                    3, 1.0f));
            requestQueue.a(request);
        }
    }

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
    public void c() {
        super.c();
        listener = null;
        // Ni la petición ni el temporizador llegan a un fragmento que ya salió
        progressHandler.removeCallbacksAndMessages(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    public interface OnFragmentInteractionListener {
    }
}
