/*
 * Starts the dummy screen for a result from the master grid and checks that it finishes at once
 * with the close-app result code, then feeds results back to the grid: a cancelled result leaves
 * the grid open, while the dummy's own result code and intent make it finish.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {

    @Test
    public void itsCloseAppResultClosesTheScreenThatStartedIt() {
        MasterGridActivity grid = Robolectric.buildActivity(MasterGridActivity.class).setup().get();
        grid.startActivityForResult(new Intent(grid, DummyActivity.class), 1);
        ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();

        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, started.intent).setup().get();
        assertTrue(dummy.isFinishing());
        assertEquals(DummyActivity.CLOSE_APP, shadowOf(dummy).getResultCode());

        // The control case comes first, so the finish checked below is due to the close-app code
        // and not to receiving any result at all.
        shadowOf(grid).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(grid.isFinishing());
        shadowOf(grid).receiveResult(started.intent, shadowOf(dummy).getResultCode(), shadowOf(dummy).getResultIntent());
        assertTrue(grid.isFinishing());
    }
}
