// Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps): the builder
// a marker is added with (position and icon).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
