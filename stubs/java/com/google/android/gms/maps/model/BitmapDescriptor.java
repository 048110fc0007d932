// Stand-in for Google Maps (play-services-maps, not served): a marker icon, named by its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
