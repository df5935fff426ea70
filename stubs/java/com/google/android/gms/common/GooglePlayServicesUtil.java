// Stand-in for Google Play Services' GooglePlayServicesUtil (com.google.android.gms:play-services-base):
// the map stand-in is always present, so Play Services are reported available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        // The real call can also report missing or outdated services.
        return ConnectionResult.SUCCESS;
    }
}
