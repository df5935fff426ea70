// Stand-in for Google Play Services' ConnectionResult (com.google.android.gms:play-services-base):
// only the status code the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}
