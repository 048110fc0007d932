// Stand-in for Google Maps (play-services-maps, not served): no tiles and no drawing. The map keeps its
// camera and its markers and writes them, one line each, into the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append("Camera: ").append(camera.target).append(" zoom ").append(camera.zoom).append('\n');
        }
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append(" | ").append(marker.getSnippet()).append(" | ")
                    .append(marker.getPosition()).append(" | ")
                    .append(view.getResources().getResourceEntryName(marker.getIcon().resourceId)).append('\n');
        }
        view.setText(text);
    }
}
