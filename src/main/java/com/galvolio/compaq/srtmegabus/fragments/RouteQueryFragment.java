/*
 * Lets the user pick a departure and a destination station from two spinners, then opens
 * RouteFragment with their IDs. On view creation the spinners are first filled from the
 * comma-joined names cached under ADAPTER_ESTACION, and then a Volley GET for the station list is
 * queued. Its answer fills stationIds, which maps spinner position to station ID, refreshes the
 * spinners if the names differ from the cache, and rewrites the cache. The query button pings on a
 * worker thread, then on the main thread saves both IDs to shared preferences and swaps in
 * RouteFragment. Requests tagged with this fragment are cancelled on detach.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.galvolio.compaq.srtmegabus.R;
import com.galvolio.compaq.srtmegabus.crypto.AesDecryptor;
import com.galvolio.compaq.srtmegabus.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteQueryFragment extends Fragment {

    /**
     * Static and reset in every onCreateView; shared by all instances.
     */
    public static SharedPreferences preferences;
    private OnStationListener listener;
    private ImageView mapImage;
    private Button consultarRutaButton, borrarConsultaButton;
    private Spinner partidaSpinner, destinoSpinner;
    private String param1, param2;
    /**
     * Maps spinner position to station ID, by index in the last station answer. It stays null
     * until the runnable posted in onCreateView creates it.
     */
    public HashMap<Integer, String> stationIds;
    /**
     * Comma-joined station names read from the ADAPTER_ESTACION cache, compared with each answer's
     * names.
     */
    private String stationList;
    /**
     * Set in onCreateView from RequestManager, and fetched again in addToRequestQueue if still
     * null.
     */
    protected RequestQueue requestQueue;
    private RequestManager volleyHelper;


    public RouteQueryFragment() {
        // Required empty public constructor
    }

    /**
     * Blocks the caller until a one-packet ping exits. Exit code 0 means online, and any exception
     * yields false.
     */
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
        // The host is the decrypted form of a fixed hex string, and the answer is read as a JSON
        // object holding an EST array.
        String SRTURL = "http://"+ new AesDecryptor().decrypt("eee237defa857befd6dcf4179d0be49e") +"/index/soap?op=" + "EST";

        Request<String> request = new StringRequest(Request.Method.GET, SRTURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed body, or an element without ID or NOMBRE, jumps to the
                    // JSONException branch. That branch shows a retry toast and leaves the
                    // spinners and cache unchanged, though stationIds may already hold some
                    // entries.
                    JSONArray data = new JSONObject(response).getJSONArray("EST");
                    String[] dataArray = new String[data.length()];
                    StringBuilder adapterList = new StringBuilder();

                    for (int index=0; index < data.length(); index++){
                        // Keyed by array index so that a spinner position maps straight to its
                        // station ID.
                        stationIds.put(index, data.getJSONObject(index).get("ID").toString());
                        // The &Ntilde; entity in names is shown as Ñ.
                        dataArray[index] = data.getJSONObject(index).get("NOMBRE").toString().replace("&Ntilde;","\u00d1");
                        // Every name gets a trailing comma: names A and B give "A,B,". split(",")
                        // drops the trailing empty piece, so the cached string rebuilds exactly A
                        // and B.
                        adapterList.append(dataArray[index]).append(",");
                    }

                    // Both strings end in a comma, so an unchanged list compares equal and the
                    // spinners keep their current adapter.
                    if(!stationList.equals(adapterList.toString())){
                        // One adapter for both spinners keeps positions aligned with stationIds in
                        // each.
                        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, dataArray);
                        partidaSpinner.setAdapter(adapter);
                        destinoSpinner.setAdapter(adapter);
                    }

                    // The cache is rewritten on every parsed answer, for the next onCreateView or
                    // a clear.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("ADAPTER_ESTACION", adapterList.toString());
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends here with a connection toast.
                error.printStackTrace();
                Toast.makeText(getContext(), "Verifique su conexión de internet", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
            
            @Override
            public Map<String, String> getHeaders() {
                // Every station request sends a JSON content type with UTF-8 charset.
                Map<String, String> params = new HashMap<>();
                params.put("content-type","application/json;charset=utf-8");
                return params;
            }
        };

        addToRequestQueue(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulta_ruta, container, false);

        consultarRutaButton = (Button) view.findViewById(R.id.consultarRuta);
        borrarConsultaButton = (Button) view.findViewById(R.id.borrarConsulta);
        partidaSpinner = (Spinner) view.findViewById(R.id.spinnerPartida);
        destinoSpinner = (Spinner) view.findViewById(R.id.spinnerDestino);
        mapImage = (ImageView) view.findViewById(R.id.imagenMapa);

        // The queue comes from RequestManager, given the application context.
        volleyHelper = RequestManager.getInstance(getActivity().getApplicationContext());
        requestQueue = volleyHelper.getRequestQueue();

        preferences = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        mapImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View viewContent = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);

                PhotoView photoView = (PhotoView) viewContent.findViewById(R.id.imageView);
                photoView.setImageResource(R.drawable.mapa);

                builder.setView(viewContent);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // On first run the cache is empty. "".split(",") gives one empty string, so each spinner
        // starts with a single blank entry.
        stationList = preferences.getString("ADAPTER_ESTACION", "");

        String[] dataArray = stationList.split(",");
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, dataArray);

        partidaSpinner.setAdapter(adapter);
        destinoSpinner.setAdapter(adapter);

        // Posting to the main thread's queue runs the map creation and the station request after
        // onCreateView returns.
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
                                // The fragment may have detached during the ping; then nothing is
                                // shown.
                                if (getContext() == null) {
                                    return;
                                }
                                if(!online){
                                    AlertDialog.Builder messageBox = new AlertDialog.Builder(getActivity());
                                    messageBox.setMessage("No hay conexi\u00f3n a internet.").setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface arg0, int arg1)
                                        {}
                                    });
                                    messageBox.show();
                                }else {
                                    // Selected positions index stationIds, so position 2 yields
                                    // the ID of the third station in the last answer.
                                    String partidaSpinnerItem = stationIds.get(partidaSpinner.getSelectedItemPosition());
                                    String destinoSpinnerItem = stationIds.get(destinoSpinner.getSelectedItemPosition());
                                    // No ID is known until the station request has answered
                                    if (partidaSpinnerItem == null || destinoSpinnerItem == null) {
                                        Toast.makeText(getContext(), "Inténtelo de nuevo", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // commit stores both IDs synchronously before RouteFragment
                                    // replaces this screen.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("ID_ESTACION_ORIGEN", partidaSpinnerItem);
                                    editor.putString("ID_ESTACION_DESTINO", destinoSpinnerItem);
                                    editor.commit();

                                    FragmentManager fragmentManager = getFragmentManager();
                                    RouteFragment routeFragment = new RouteFragment();

                                    fragmentManager.beginTransaction()
                                            .replace(R.id.contenedor, routeFragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        borrarConsultaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rereads the cache, which may by now hold the list loadStations wrote, and gives
                // both spinners a new adapter built from it.
                stationList = preferences.getString("ADAPTER_ESTACION", "");

                String[] dataArray = stationList.split(",");
                ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, dataArray);

                partidaSpinner.setAdapter(adapter);
                destinoSpinner.setAdapter(adapter);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails with a RuntimeException unless the host implements OnStationListener.
        if (context instanceof OnStationListener) {
            listener = (OnStationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    /**
     * Tags the request with this fragment so onDetach can cancel it. It sets a retry policy of a
     * 60 000 ms timeout, 3 retries and backoff multiplier 1.0. Volley adds timeout times
     * multiplier on each retry, so the four attempts wait 60, 120, 240 and 480 s. A null request
     * is ignored.
     */
    public void addToRequestQueue(Request req) {
        if (req != null) {
            
            req.setTag(this);

            if (requestQueue == null) {
                requestQueue = volleyHelper.getRequestQueue();
            }

            req.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 1.0f));
            requestQueue.add(req);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // A fragment that has left gets no station answer
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void onResume() {
        // Adds nothing to the default resume.
        super.onResume();
    }

    /**
     * Marker interface with no methods, checked in onAttach.
     */
    public interface OnStationListener {

    }
}
