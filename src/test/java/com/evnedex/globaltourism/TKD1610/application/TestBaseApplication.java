package com.evnedex.globaltourism.TKD1610.application;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * The application Robolectric uses in tests (it finds "Test" + the manifest's application class):
 * each test gets a fresh LocalBroadcastManager, so the receivers of screens an earlier test left
 * resumed hear nothing of this test's broadcasts.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Nulling this private static field makes the next getInstance create a fresh manager.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is not found, startup fails instead of letting tests share one manager.
            throw new IllegalStateException(e);
        }
    }
}
