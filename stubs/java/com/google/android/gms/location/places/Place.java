// Stand-in for Google Places' Place (com.google.android.gms:play-services-places, retired and not served):
// a place picked on the place picker. Only the member the app calls: where it is.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class here; the library's Place is an interface.
 */
public class Place {
    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
