/*
 * Robolectric test of the rating screen for one subsession: the intent's name becomes the toolbar
 * title, and the form opens in its first state, with the bar shown, the veil gone and the main
 * button reading the RateInfo string.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SubsessionRatingActivityTest {

    @Test
    public void titleIsTheNameAndTheRatingFormShows() {
        // Only the name extra is checked below. The id goes along because the screen is built with
        // both extras.
        Intent intent = new Intent().putExtra(SubsessionRatingActivity.BUNDLE_SUBSESSION_ID, "s-12")
                .putExtra(SubsessionRatingActivity.BUNDLE_SUBSESSION_NAME, "Keynote: Sports Medicine");
        SubsessionRatingActivity page = Robolectric.buildActivity(SubsessionRatingActivity.class, intent).setup().get();

        assertEquals("Keynote: Sports Medicine", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // These three checks pin the form's first state, before any rating has been given.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rating_bar).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rating_veil).getVisibility());
        assertEquals(page.getString(R.string.RateInfo), ((Button) page.findViewById(R.id.rating_main)).getText().toString());
    }
}
