// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps): names the
// image of a marker icon (a drawable resource); the stand-in map does not draw it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
