// Stand-in for Google Maps (play-services-maps, not served): the map's three switchable controls, under the
// shrunk names a, b and c that the app calls. Nothing is drawn, so they only keep their state.
package com.google.android.gms.maps;

public final class UiSettings {
    private final boolean[] enabled = new boolean[3];

    public void a(boolean on) {
        enabled[0] = on;
    }

    public void b(boolean on) {
        enabled[1] = on;
    }

    public void c(boolean on) {
        enabled[2] = on;
    }
}
