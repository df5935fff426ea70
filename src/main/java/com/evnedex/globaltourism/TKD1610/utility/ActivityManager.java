/*
 * Adds activities to the shared list BaseApplication.activePages at most once each, and removes
 * them on request.
 */
package com.evnedex.globaltourism.TKD1610.utility;

import android.app.Activity;

import com.evnedex.globaltourism.TKD1610.application.BaseApplication;

/**
 * Keeps BaseApplication.activePages, the screens currently in the foreground.
 */
public class ActivityManager {

    public static void addActivity(Activity activity) {
        if (!BaseApplication.activePages.contains(activity)) {
            BaseApplication.activePages.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        BaseApplication.activePages.remove(activity);
    }
}
