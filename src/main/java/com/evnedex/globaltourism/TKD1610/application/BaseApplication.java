/*
 * A process-wide Application: on creation it stores the device's Android ID in the static
 * deviceID, and it offers activePages, one shared static list of activities.
 */
package com.evnedex.globaltourism.TKD1610.application;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import java.util.ArrayList;

public class BaseApplication extends Application {

    public static String deviceID;
    public static final ArrayList<Activity> activePages = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
