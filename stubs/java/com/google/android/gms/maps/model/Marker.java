// Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps): a pin made by
// GoogleMap.addMarker. It has a position, and performClick() stands in for the user tapping it.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;

    /** Made by GoogleMap.addMarker only, which overrides onTap. */
    protected Marker(MarkerOptions options) {
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Not in the real API: the stand-in's tap on this pin. The map then shows its info window
     * adapter's view for this marker as a child of the MapView; returns whether one is shown.
     */
    public boolean performClick() {
        return onTap();
    }

    protected boolean onTap() {
        return false;
    }
}
