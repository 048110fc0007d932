/*
 * Shows a map of recharge points. onCreate gets the shared Volley queue and asks the map fragment
 * for its map; onMapReady stores the map, fixes the camera and only then starts the download. The
 * GET response is a JSON array of records, and each record becomes a marker whose icon depends on
 * its equipment type and, for station equipment, on its name. Because the download starts from
 * onMapReady, map is already set when the response listener adds markers. Failures are only
 * logged.
 */
package com.galvolio.compaq.srtmegabus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvolio.compaq.srtmegabus.crypto.AesDecryptor;
import com.galvolio.compaq.srtmegabus.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaPuntoVentaActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private RequestManager requestManager;
    protected RequestQueue requestQueue;

    private void loadPuntosVenta() {
        AesDecryptor dec = new AesDecryptor();
        // The host is whatever AesDecryptor returns for this fixed string; the path is always
        // /index/punven.
        String httpUrl = "http://" + dec.decrypt("eee237defa857befd6dcf4179d0be49e") + "/index/punven";
        final StringRequest stringRequest = new StringRequest( Request.Method.GET, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The whole body must be one JSON array; anything else throws JSONException
                    // before any marker is added.
                    JSONArray jsonArray = new JSONArray(response);
                    MarkerOptions myMarker;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String lat = jsonObj.getString("LOC_LATITUD");
                        // Coordinates may use a decimal comma, so it is changed to a dot before
                        // parsing: "4,81" becomes "4.81", which Double.valueOf accepts.
                        lat = lat.replace(",", ".");
                        String lon = jsonObj.getString("LOC_LONGITUD");
                        lon = lon.replace(",", ".");
                        LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));

                        // Types are compared exactly and case-sensitively; a record whose type
                        // matches none of the three branches gets no marker.
                        if (jsonObj.getString("LOC_TIPO_EQUIPO").equals("EQUIPO DE RECARGA PVE")) {
                            myMarker = new MarkerOptions()
                                    .position(latLng)
                                    .title(jsonObj.getString("LOC_NOMBRE"))
                                    .snippet(jsonObj.getString("LOC_HORARIO"))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.apostar));
                            map.addMarker(myMarker);
                        }
                        else if (jsonObj.getString("LOC_TIPO_EQUIPO").equals("EQUIPO DE RECARGA ESTACION")){
                            // Station names containing "INTER." get the intercambiador icon and
                            // all others get the estacion icon. The second test is the negation of
                            // the first, so each station record gets exactly one marker.
                            if (jsonObj.getString("LOC_NOMBRE").contains("INTER.")){
                                myMarker = new MarkerOptions()
                                        .position(latLng)
                                        .title(jsonObj.getString("LOC_NOMBRE"))
                                        .snippet(jsonObj.getString("LOC_HORARIO"))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.intercambiador));
                                map.addMarker(myMarker);
                            }
                            else if (!jsonObj.getString("LOC_NOMBRE").contains("INTER.")){
                                myMarker = new MarkerOptions()
                                        .position(latLng)
                                        .title(jsonObj.getString("LOC_NOMBRE"))
                                        .snippet(jsonObj.getString("LOC_HORARIO"))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.estacion));
                                map.addMarker(myMarker);
                            }
                        }
                        else if (jsonObj.getString("LOC_TIPO_EQUIPO").equals("EQUIPO DE RECARGA AUTOMATICO PVE")){
                            myMarker = new MarkerOptions()
                                    .position(latLng)
                                    .title(jsonObj.getString("LOC_NOMBRE"))
                                    .snippet(jsonObj.getString("LOC_HORARIO"))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.arysta_megabus));
                            map.addMarker(myMarker);
                        }
                        
                    }
                } catch (JSONException e) {
                    // A missing key or a bad element stops the loop here; markers already added
                    // stay, and the remaining records are skipped.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this once retries run out, leaving the map with only its camera
                // setup and no markers.
                volleyError.printStackTrace();
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() {
                // Every request built here sends this header, even though the GET carries no body.
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("content-type", "application/json;charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }
        };
        addToRequestQueue(stringRequest);
    }

    public void addToRequestQueue(Request request) {
        // A null request is ignored. The tag is this activity, so every request queued here shares
        // one tag.
        if (request != null) {
            request.setTag(this);
            // The queue is normally set in onCreate; this fallback fetches it from the
            // RequestManager again if it is still null.
            if (requestQueue == null) {
                requestQueue = requestManager.getRequestQueue();
            }
            // The initial timeout is 60000 ms, with 3 retries and a backoff multiplier of 1.0.
            // Volley adds timeout times multiplier after each failure, so the attempts wait 60,
            // 120, 240 and 480 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 3,1.0f));
            requestQueue.add(request);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The camera starts at a fixed point at zoom 13; moveCamera jumps there without animation
        // before any markers arrive.
        LatLng initialPosition = new LatLng(4.8098914,-75.7052508);
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(initialPosition)
                .zoom(13)
                .build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.getUiSettings().a(true);
        map.getUiSettings().c(true);
        map.getUiSettings().b(true);

        loadPuntosVenta();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_punto_venta);

        // The queue is fetched before the map is requested, so it exists before any download can
        // start.
        requestManager = RequestManager.getInstance(getApplicationContext());
        requestQueue = requestManager.getRequestQueue();

        // The fragment comes from the layout set above, so setContentView must come before this
        // lookup; getMapAsync calls onMapReady later, once the map is usable.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
}
