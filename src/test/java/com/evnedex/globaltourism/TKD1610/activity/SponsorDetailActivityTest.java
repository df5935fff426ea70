/*
 * Robolectric test of the sponsor detail screen: the intent carries a sponsor name and a poster
 * URL, and the test checks the toolbar title and waits for Glide to draw the served poster over
 * its placeholder. servePoster must run before the activity is built, because it gives StubService
 * the bytes the poster URL resolves to. Both static helpers are package-visible, so other tests in
 * this package can call them.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SponsorDetailActivityTest {

    /** Glide's cross-fade leaves the drawable it replaced as layer 0: the placeholder shown while loading. */
    static void assertPosterLoadedOverPlaceholder(ImageView poster) {
        // Until the cross-fade is set the view does not hold a TransitionDrawable, so the cast
        // below needs this wait first.
        Idle.until(() -> poster.getDrawable() instanceof TransitionDrawable);
        TransitionDrawable shown = (TransitionDrawable) poster.getDrawable();
        // Layer 0 is identified by the resource id that Robolectric's shadow recorded when it
        // created the drawable.
        assertEquals(R.drawable.image_feedback_sponsor_poster, shadowOf(shown.getDrawable(0)).getCreatedFromResId());
        assertTrue(shown.getDrawable(1) instanceof GlideBitmapDrawable);
    }

    static void servePoster(String path) throws Exception {
        // The path is relative to the working directory, so the test has to run from the module
        // root. Any JPEG would do; the bundled floor plan just supplies real image bytes.
        StubService.putFile(path, Files.readAllBytes(Paths.get("src/main/assets/FloorPlan.jpg")));
    }

    @Test
    public void titleIsTheNameAndThePosterLoadsOverItsPlaceholder() throws Exception {
        // The served path is the path part of the poster URL passed below, so the two have to stay
        // in step.
        servePoster("posters/sponsor.jpg");
        Intent intent = new Intent().putExtra(SponsorDetailActivity.BUNDLE_SPONSOR_NAME, "Acme Pharma")
                .putExtra(SponsorDetailActivity.BUNDLE_SPONSOR_POSTER_URL, "https://api.example/posters/sponsor.jpg");
        // setup() drives the activity through create, start and resume, so the views are laid out
        // before the lookups.
        SponsorDetailActivity page = Robolectric.buildActivity(SponsorDetailActivity.class, intent).setup().get();
        assertEquals("Acme Pharma", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        ImageView poster = (ImageView) page.findViewById(R.id.activity_sponsor_detail_poster);
        assertPosterLoadedOverPlaceholder(poster);
    }
}
