package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.a.a.m;
import com.a.a.n;
import com.a.a.s;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvolio.compaq.srtmegabus.R;
import com.galvolio.compaq.srtmegabus.crypto.AesDecryptor;
import com.galvolio.compaq.srtmegabus.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteQueryFragment extends android.support.v4.a.i {

    public static SharedPreferences preferences;
    private OnStationListener listener;
    private ImageView mapImage;
    private Button consultarRutaButton, borrarConsultaButton;
    private Spinner partidaSpinner, destinoSpinner;
    private String param1, param2;
    public HashMap<Integer, String> stationIds;
    private String stationList;
    protected m requestQueue;
    private RequestManager volleyHelper;


    public RouteQueryFragment() {
        // Required empty public constructor
    }

    private boolean hasInternet(){
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 www.google.com.co");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            return exitValue == 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void loadStations(){
        String SRTURL = "http://"+ new AesDecryptor().decrypt("eee237defa857befd6dcf4179d0be49e") +"/index/soap?op=" + "EST";

        com.a.a.l request = new com.a.a.a.i(0, SRTURL, new n.b<String>() {
            @Override
            public void a(String response) {
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("EST");
                    String[] dataArray = new String[data.length()];
                    StringBuilder adapterList = new StringBuilder();

                    for (int index=0; index < data.length(); index++){
                        stationIds.put(index, data.getJSONObject(index).get("ID").toString());
                        dataArray[index] = data.getJSONObject(index).get("NOMBRE").toString().replace("&Ntilde;","\u00d1");
                        adapterList.append(dataArray[index]).append(",");
                    }

                    if(!stationList.equals(adapterList.toString())){
                        ArrayAdapter adapter = new ArrayAdapter(j(), android.R.layout.simple_list_item_1, dataArray);
                        partidaSpinner.setAdapter(adapter);
                        destinoSpinner.setAdapter(adapter);
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("ADAPTER_ESTACION", adapterList.toString());
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(j(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                }
            }
        }, new n.a() {
            @Override
            public void a(s error) {
                error.printStackTrace();
                Toast.makeText(j(), "Verifique su conexión de internet", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
            
            @Override
            public Map<String, String> g() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type","application/json;charset=utf-8");
                return params;
            }
        };

        addToRequestQueue(request);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulta_ruta, container, false);

        consultarRutaButton = (Button) view.findViewById(R.id.consultarRuta);
        borrarConsultaButton = (Button) view.findViewById(R.id.borrarConsulta);
        partidaSpinner = (Spinner) view.findViewById(R.id.spinnerPartida);
        destinoSpinner = (Spinner) view.findViewById(R.id.spinnerDestino);
        mapImage = (ImageView) view.findViewById(R.id.imagenMapa);

        volleyHelper = RequestManager.getInstance(k().getApplicationContext());
        requestQueue = volleyHelper.getRequestQueue();

        preferences = k().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        mapImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                android.support.v7.app.d.a builder = new android.support.v7.app.d.a(k());
                View viewContent = p().inflate(R.layout.dialog_custom_layout, null);

                PhotoView photoView = (PhotoView) viewContent.findViewById(R.id.imageView);
                photoView.setImageResource(R.drawable.mapa);

                builder.b(viewContent);
                android.support.v7.app.d dialog = builder.b();
                dialog.show();

            }
        });

        stationList = preferences.getString("ADAPTER_ESTACION", "");

        String[] dataArray = stationList.split(",");
        ArrayAdapter adapter = new ArrayAdapter(j(), android.R.layout.simple_list_item_1, dataArray);

        partidaSpinner.setAdapter(adapter);
        destinoSpinner.setAdapter(adapter);

        new Handler().post(new Runnable() {
            public void run() {
                stationIds = new HashMap<>();
                loadStations();
            }
        });

        consultarRutaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Handler handler = new Handler();
                // The ping waits for the network, so it runs on its own thread; its answer is handled here.
                new Thread(new Runnable() {
                    public void run() {
                        final boolean online = hasInternet();
                        handler.post(new Runnable() {
                            public void run() {
                                if (j() == null) {
                                    return;
                                }
                                if(!online){
                                    android.support.v7.app.d.a messageBox = new android.support.v7.app.d.a(k());
                                    messageBox.b("No hay conexi\u00f3n a internet.").a("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface arg0, int arg1)
                                        {}
                                    });
                                    messageBox.c();
                                }else {
                                    String partidaSpinnerItem = stationIds.get(partidaSpinner.getSelectedItemPosition());
                                    String destinoSpinnerItem = stationIds.get(destinoSpinner.getSelectedItemPosition());
                                    // No ID is known until the station request has answered
                                    if (partidaSpinnerItem == null || destinoSpinnerItem == null) {
                                        Toast.makeText(j(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("ID_ESTACION_ORIGEN", partidaSpinnerItem);
                                    editor.putString("ID_ESTACION_DESTINO", destinoSpinnerItem);
                                    editor.commit();

                                    android.support.v4.a.n fragmentManager = m();
                                    RouteFragment routeFragment = new RouteFragment();

                                    fragmentManager.a()
                                            .a(R.id.contenedor, routeFragment)
                                            .a((String) null)
                                            .b();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        borrarConsultaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stationList = preferences.getString("ADAPTER_ESTACION", "");

                String[] dataArray = stationList.split(",");
                ArrayAdapter adapter = new ArrayAdapter(j(), android.R.layout.simple_list_item_1, dataArray);

                partidaSpinner.setAdapter(adapter);
                destinoSpinner.setAdapter(adapter);
            }
        });

        return view;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        if (context instanceof OnStationListener) {
            listener = (OnStationListener) context;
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

    public void addToRequestQueue(com.a.a.l req) {
        if (req != null) {
            
            req.a(this);

            if (requestQueue == null) {
                requestQueue = volleyHelper.getRequestQueue();
            }

            req.a(new com.a.a.e(60 * 1000, 3, 1.0f));
            requestQueue.a(req);
        }
    }

    @Override
    public void c() {
        super.c();
        listener = null;
        // A fragment that has left gets no station answer
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void r() {
        super.r();
    }

    public interface OnStationListener {

    }
}
