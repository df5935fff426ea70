/*
 * Opens the fiesta detail screen with a poster URL whose image the sponsor test helper serves,
 * checks that the poster replaces its placeholder, and checks that the dismiss trigger finishes
 * the screen.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FiestaDetailActivityTest {

    @Test
    public void posterLoadsOverItsPlaceholderAndDismissCloses() throws Exception {
        SponsorDetailActivityTest.servePoster("posters/fiesta.jpg");
        Intent intent = new Intent().putExtra(FiestaDetailActivity.BUNDLE_FIESTA_POSTER_URL, "https://api.example/posters/fiesta.jpg");
        FiestaDetailActivity page = Robolectric.buildActivity(FiestaDetailActivity.class, intent).setup().get();

        ImageView poster = (ImageView) page.findViewById(R.id.activity_fiesta_detail_poster);
        SponsorDetailActivityTest.assertPosterLoadedOverPlaceholder(poster);

        // Checked before the click, so the finish that follows is due to the dismiss trigger.
        assertFalse(page.isFinishing());
        page.findViewById(R.id.activity_fiesta_trigger_dismiss).performClick();
        assertTrue(page.isFinishing());
    }
}
