/*
 * Checks the notifications screen opened from the grid's fifth tile: which service records it
 * keeps, how it orders them, what a row shows, how search narrows the list and when a refresh
 * broadcast reloads it. Records are read straight from the list adapter rather than from laid-out
 * rows, so the tests see every kept record whatever the screen height. The open helper returns the
 * controller so one test can pause the screen.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.factory.KPNotification;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /**
     * Title, tokens and index all equal the index, so title ties sort the same way as index ties;
     * the body is the index plus " body".
     */
    private static String note(String index, String target, long created, long updated) {
        return "{\"Title\":{\"en\":\"" + index + "\"},\"Body\":{\"en\":\"" + index + " body\"},\"Target\":\"" + target
                + "\",\"KP_Index\":\"" + index + "\",\"SearchTokens\":\"" + index + "\",\"CreatedAt\":" + created
                + ",\"UpdatedAt\":" + updated + "}";
    }

    private static ActivityController<NotificationsActivity> openFromGrid() {
        // Tile 4 is Notifications in the grid's order.
        return Robolectric.buildActivity(NotificationsActivity.class, AttendeeActivityTest.tapTile(4)).setup();
    }

    /**
     * Appends each index followed by a semicolon, so early then late reads as early;late;.
     */
    private static String indexes(ListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(((KPNotification) adapter.getItem(i)).KP_Index).append(';');
        }
        return out.toString();
    }

    @Test
    public void gridTileListsAndroidNotificationsOldestFirstWithTextDateAndSearch() {
        // Only the iOS-only record is dropped; a target list that includes Android is kept.
        StubService.put("KPNotification", "[" + note("late", "Android", 5, 3000) + "," + note("ios", "iOS", 1, 1) + ","
                + note("early", "iOS,Android", 5, 2000) + "]");
        NotificationsActivity screen = openFromGrid().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_notifications_listView);
        Idle.until(() -> list.getAdapter().getCount() == 2);
        // Both kept records share CreatedAt 5; early has UpdatedAt 2000 and late 3000, so the list
        // runs from the oldest update first.
        assertEquals("early;late;", indexes(list.getAdapter()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("early body", ((TextView) row.findViewById(R.id.row_notifications_text)).getText().toString());
        // The date shown is UpdatedAt, formatted with the app's natural date-time format.
        assertEquals(DateUtility.dateTimeFormat_Natural.format(new Date(2000)),
                ((TextView) row.findViewById(R.id.row_notifications_date)).getText().toString());

        screen.getSearchToggle().performClick();
        // Typed in upper case, yet it matches the lower-case token, so search ignores case.
        screen.getSearchField().setText("LATE");
        Idle.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("late;", indexes(list.getAdapter()));
        assertEquals("1 results", ((TextView) screen.findViewById(R.id.activity_notifications_searchResultsView)).getText().toString());
    }

    @Test
    public void keepsOnlyAndroidTargetsAndWholeRecordsAndBreaksDateTiesByCreatedThenTitle() {
        StubService.put("KPNotification", "[" + note("c", "Android", 2, 9) + "," + note("b", "Android,iOS", 2, 9) + ","
                + note("a", "Android", 3, 9) + "," + note("lower", "android", 1, 1) + "," + note("web", "Web", 1, 1)
                + "," + note("noBody", "Android", 1, 1).replace("\"Body\":{\"en\":\"noBody body\"},", "") + ","
                + note("noTarget", "Android", 1, 1).replace("\"Target\":\"Android\",", "") + "]");
        ListView list = (ListView) openFromGrid().get().findViewById(R.id.activity_notifications_listView);
        Idle.until(() -> list.getAdapter().getCount() > 0);
        // Lower-case android, Web, and the records without Body or Target are dropped; the three
        // left all have UpdatedAt 9, so CreatedAt decides, b and c at 2 before a at 3, and b
        // precedes c by title.
        assertEquals("b;c;a;", indexes(list.getAdapter()));
    }

    private static void refresh(NotificationsActivity screen, boolean refresh) {
        LocalBroadcastManager.getInstance(screen).sendBroadcast(
                new Intent(NotificationsActivity.NOTIFICATION_INTENT).putExtra(NotificationsActivity.BUNDLE_REFRESH, refresh));
        // The condition already holds, so this does not wait for any particular state.
        Idle.until(() -> true);
    }

    @Test
    public void refreshBroadcastReloadsOnlyWhenAskedAndWhileInFront() {
        String two = note("one", "Android", 1, 1) + "," + note("two", "Android", 2, 2);
        StubService.put("KPNotification", "[" + two + "]");
        ActivityController<NotificationsActivity> controller = openFromGrid();
        NotificationsActivity screen = controller.get();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.activity_notifications_listView)).getAdapter();
        Idle.until(() -> adapter.getCount() == 2);
        // a reload at once parses the stored answer again, so the same record object means none came
        Object shown = adapter.getItem(0);
        // A refresh flag of false must leave the list alone.
        refresh(screen, false);
        assertSame(shown, adapter.getItem(0));

        StubService.put("KPNotification", "[" + two + "," + note("three", "Android", 3, 3) + "]");
        // The new answer has three records; a refresh request sent while the screen is in front
        // reloads it.
        refresh(screen, true);
        Idle.until(() -> adapter.getCount() == 3);
        assertEquals("one;two;three;", indexes(adapter));

        // Once paused, even a refresh request must not reload the list.
        controller.pause();
        shown = adapter.getItem(0);
        refresh(screen, true);
        assertSame(shown, adapter.getItem(0));
    }

    @Test
    public void failedFirstLoadEndsTheBusyIndicator() {
        SessionsActivityTest.failingServiceEndsBusy(NotificationsActivity.class, null, R.id.activity_notifications_avi);
    }
}
