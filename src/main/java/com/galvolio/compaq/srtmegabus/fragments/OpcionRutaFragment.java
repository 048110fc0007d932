/*
 * Presents four route options and keeps a cached station list up to date. onCreateView wires the
 * buttons, takes the shared Volley queue from RequestManager and posts a first loadStations call
 * to the main thread. The response fills stationIds with each station's ID by array position, and
 * stores the names, comma-joined, in SharedPreferences under "ADAPTER_ESTACION". The destination
 * button pings on a worker thread, then on the main thread reloads the stations and swaps in
 * RouteQueryFragment, or shows a toast if the ping fails. The other buttons show a zoomable map
 * dialog or replace the fragment in contenedor, adding to the back stack.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class OpcionRutaFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private OpcionRutaFragment.OpcionRutaListener listener;
    private ImageButton mapButton;
    private ImageButton destinationButton;
    private ImageButton feederButton;
    private ImageButton trunkButton;
    /**
     * Maps a station's position in the server's EST array to its ID string. Both callers assign a
     * new map just before loadStations, so a response fills a fresh map rather than adding to an
     * older list.
     */
    public HashMap<Integer, String> stationIds;
    /**
     * Static, so every instance shares it. It is assigned in onCreateView and read by the
     * loadStations response handler, which therefore relies on onCreateView having run.
     */
    public static SharedPreferences preferences;
    /**
     * Supplies the Volley queue. It is set in onCreateView, so enqueueRequest can only be used
     * after that.
     */
    private RequestManager queueProvider;
    /**
     * Cached queue; enqueueRequest fetches it again from queueProvider when it is null.
     */
    protected RequestQueue requestQueue;

    public OpcionRutaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista=inflater.inflate(R.layout.fragment_opcion_ruta, container, false);

        mapButton =(ImageButton) vista.findViewById(R.id.mapa);
        destinationButton =(ImageButton) vista.findViewById(R.id.consultaDestino);
        trunkButton =(ImageButton) vista.findViewById(R.id.troncal);
        feederButton =(ImageButton) vista.findViewById(R.id.alimentador);

        // Must be set before any station response arrives, because the handler writes through this
        // static field.
        preferences = getActivity().getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        this.queueProvider = RequestManager.getInstance(getActivity().getApplicationContext());
        this.requestQueue = queueProvider.getRequestQueue();
        // Each tap builds a new dialog that shows the static route map in a PhotoView, which
        // allows pinch zoom.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                PhotoView photoView = (PhotoView)mView.findViewById(R.id.imageView);
                photoView.setImageResource(R.drawable.mapa);
                mBuilder.setView(mView);
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
        });

        // Replaces the fragment in contenedor with TroncalMapFragment; addToBackStack lets Back
        // return here.
        trunkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentmanager = getFragmentManager();
                TroncalMapFragment fr =new TroncalMapFragment();
                fragmentmanager.beginTransaction().replace(R.id.contenedor, fr).addToBackStack(null).commit();
            }
        });

        // Same transaction as the trunk button, but with AlimentadorFragment.
        feederButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentmanager = getFragmentManager();
                AlimentadorFragment fr =new AlimentadorFragment();
                fragmentmanager.beginTransaction().replace(R.id.contenedor, fr).addToBackStack(null).commit();
            }
        });

        // This Handler is bound to the main thread running onCreateView. The first station load is
        // therefore posted as a later message and starts only after the view has been returned.
        Handler handlerStation = new Handler();
        handlerStation.post( new Runnable() {
            @Override
            public void run(){
                stationIds=new HashMap<>();
                loadStations();
            }
        });

        destinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ping waits for the network, so it runs on its own thread and this click returns
                // at once; its answer is handled back on this thread.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean connected = hasInternetConnection();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached while the ping ran. Without
                                // this check, getContext() and getFragmentManager() would return
                                // null for the toast and the transaction.
                                if (getContext() == null) {
                                    return;
                                }
                                if(connected){
                                    // Posted as a separate main-thread message, so the reload
                                    // starts after this callback has scheduled the transaction
                                    // below.
                                    Handler handlerBusStation = new Handler();
                                    handlerBusStation.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stationIds = new HashMap<>();
                                            loadStations();
                                        }
                                    });
                                    // RouteQueryFragment opens without waiting; the reload above
                                    // refreshes ADAPTER_ESTACION when its response arrives.
                                    FragmentManager fragmentmanager = getFragmentManager();
                                    RouteQueryFragment fr = new RouteQueryFragment();
                                    fragmentmanager.beginTransaction().replace(R.id.contenedor, fr).addToBackStack(null).commit();
                                }
                                else
                                    Toast.makeText(getContext(),"Verifique conexión a internet",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });

        return vista;
    }

    public interface OpcionRutaListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement OpcionRutaListener, so any activity showing this
        // fragment must implement it.
        if (context instanceof OpcionRutaFragment.OpcionRutaListener) {
            listener = (OpcionRutaFragment.OpcionRutaListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Tags the request with this fragment, attaches the retry policy and adds the request to the
     * queue; a null request is ignored.
     */
    public void enqueueRequest(Request request) {
        if (request != null) {
            request.setTag(this);
            if (this.requestQueue == null) {
                this.requestQueue = this.queueProvider.getRequestQueue();
            }
            // Sets a 60-second initial timeout, up to 3 retries and a backoff multiplier of 1. In
            // Volley this multiplier doubles the timeout on each retry: 60 s, 120 s, 240 s, 480 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1));
            this.requestQueue.add(request);
        }
    }

    /**
     * Requests the station list and returns at once. Results land later in stationIds and the
     * preferences, and nothing is returned to the caller.
     */
    private void loadStations() {
        // The host part comes from AesDecryptor. The op=EST query returns the station list, read
        // below as an "EST" array.
        String station_url = "http://" + new AesDecryptor().decrypt("eee237defa857befd6dcf4179d0be49e") + "/index/soap?op=EST";

        enqueueRequest(new StringRequest(Request.Method.GET, station_url, new Response.Listener<String>() {

            // Example: {"EST":[{"ID":5,"NOMBRE":"Alfa"},{"ID":9,"NOMBRE":"Pe&Ntilde;a"}]} gives
            // stationIds {0:"5",1:"9"} and ADAPTER_ESTACION "Alfa,Peña,", with a trailing comma.
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray stationsList = json.getJSONArray("EST");
                    String[] stationNames = new String[stationsList.length()];
                    StringBuilder adapter_text = new StringBuilder();

                    for (int i = 0; i < stationsList.length(); i++) {
                        // Keys are array positions, so key i in stationIds matches name i in the
                        // stored list.
                        stationIds.put(i, stationsList.getJSONObject(i).get("ID").toString());
                        stationNames[i] = stationsList.getJSONObject(i).get("NOMBRE").toString();
                        // Only &Ntilde; is turned into Ñ; any other entity in a name is stored as
                        // received.
                        stationNames[i] = stationNames[i].replace("&Ntilde;", "Ñ");
                        adapter_text.append(stationNames[i]);
                        adapter_text.append(",");
                    }

                    SharedPreferences.Editor prefEditor = preferences.edit();
                    prefEditor.putString("ADAPTER_ESTACION", adapter_text.toString());
                    // commit() writes synchronously, so the new list is saved by the time this
                    // handler returns.
                    prefEditor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            // Sends a JSON content-type header with each station request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json;charset=utf-8");
                return headers;
            }
        });
    }

    /**
     * Runs one ping to a fixed host and blocks until the ping exits, so it must be called off the
     * main thread. Exit code 0 gives true; any other code, or an exception, gives false.
     */
    private boolean hasInternetConnection() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec("ping -c 1 www.google.com.co");
            int exitValue = proc.waitFor();
            proc.destroy();
            if(exitValue== 0){
                return true;
            }
            else return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
