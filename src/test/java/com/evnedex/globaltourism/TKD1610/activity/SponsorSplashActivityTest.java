/*
 * Robolectric test of a splash screen with no sponsor image. It starts fully transparent, and it
 * starts MasterGridActivity and finishes itself only after more than 1100 ms and no more than 1200
 * ms of main-looper time.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SponsorSplashActivityTest {

    @Test
    public void blankSplashMovesOnToTheGridAfterItsDelay() {
        SponsorSplashActivity splash = Robolectric.buildActivity(SponsorSplashActivity.class).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.activity_sponsor_splash_image);
        assertEquals(0f, image.getAlpha(), 0f);

        // At 1100 ms nothing has been started yet. This bounds the delay from below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The extra 100 ms brings the clock to 1200 ms, which is enough for the move on to the
        // grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterGridActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
