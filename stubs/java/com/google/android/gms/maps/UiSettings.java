// Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps): keeps the
// settings the app sets; the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {}

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
