// Stand-in for Google Places' PlacePicker (com.google.android.gms:play-services-places, retired and not
// served). Only the member the app calls: the place a picker's result intent carries, as the LatLng
// extra "selected_place"; null when it carries none.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    private static final String EXTRA_PLACE = "selected_place";

    public static Place getPlace(Context context, Intent data) {
        LatLng latLng = data == null ? null : data.getParcelableExtra(EXTRA_PLACE);
        return latLng == null ? null : new Place(latLng);
    }
}
