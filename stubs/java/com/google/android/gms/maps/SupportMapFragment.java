// Stand-in for Google Maps (play-services-maps, not served): a support Fragment whose view is a text list of
// what was placed on the map. The map goes to the callback once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(view);
        if (callback != null) {
            callback.onMapReady(map);
        }
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
        if (map != null) {
            callback.onMapReady(map);
        }
    }
}
