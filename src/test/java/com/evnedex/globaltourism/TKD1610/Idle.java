package com.evnedex.globaltourism.TKD1610;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while the app's background work (Volley's threads, the fetch-service
 * stand-in) answers, until a condition holds; bounded to about ten seconds.
 */
public final class Idle {

    private Idle() {}

    public static void until(BooleanSupplier condition) {
        // 500 rounds of a 20 ms sleep bound the wait near ten seconds. The condition is checked
        // after each idle, so one that already holds returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting, which ends in the failure below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError("condition not met in time");
    }
}
