/*
 * Follows the launch path from splash to master grid: the splash screen starts the grid and
 * finishes, the grid lays out six tiles in a fixed order, and back needs two presses to leave.
 * Other tests tap tiles by these positions, so changing the order breaks them.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MasterGridActivityTest {

    @Test
    public void launcherOpensTheGridWhoseBackAsksOnceThenLeaves() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterGridActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The grid is built with the intent splash started, as a real launch would.
        MasterGridActivity grid = Robolectric.buildActivity(MasterGridActivity.class, next).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.activity_master_grid_grid_view);
        String[] titles = {"Program", "My Agenda", "Attendees", "Bulletins", "Notifications", "Info"};
        assertEquals(titles.length, cells.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView name = (TextView) cells.getChildAt(i).findViewById(R.id.cell_master_grid_name);
            assertEquals(titles[i], name.getText().toString());
        }

        // The first back press only shows the leave confirmation toast; the second press on the
        // same screen finishes it.
        grid.onBackPressed();
        assertEquals(grid.getString(R.string.AppLeaveConfirmation), ShadowToast.getTextOfLatestToast());
        assertFalse(grid.isFinishing());
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }
}
