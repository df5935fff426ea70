/*
 * Tests the speaker list reached from home grid tile 2: name sorting, search, opening a tapped
 * person, skipping malformed records and the busy indicator. Records are built as JSON text with
 * person(...) and served through StubService. tapTile builds a MasterGridActivity, clicks one cell
 * and returns the intent it queued, and openFromGrid replays that intent into AttendeeActivity.
 * names(...) joins each adapter item's nameProxy with ';', so a whole list order is checked with
 * one string compare.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendeeActivityTest {

    /** One attendee record; a null title leaves Title out (it is optional). */
    static String person(String title, String first, String last, String index) {
        // Plain concatenation with no escaping, so arguments must not hold quotes or backslashes.
        // SearchTokens is the first and last name joined by a space, and the title sits under an
        // en key. For example, person(null, "Bob", "Ark", "a2") yields a record with no Title and
        // SearchTokens "Bob Ark".
        return "{" + (title == null ? "" : "\"Title\":{\"en\":\"" + title + "\"},") + "\"NameFirst\":\"" + first
                + "\",\"NameLast\":\"" + last + "\",\"KP_Index\":\"" + index + "\",\"SearchTokens\":\"" + first
                + " " + last + "\",\"CreatedAt\":1,\"UpdatedAt\":1}";
    }

    /** The intent the home grid starts when its tile at that position is tapped. */
    static Intent tapTile(int position) {
        MasterGridActivity grid = Robolectric.buildActivity(MasterGridActivity.class).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.activity_master_grid_grid_view);
        // getChildAt only finds cells already laid out, which setup() has done; position is passed
        // as both the position and the id.
        cells.performItemClick(cells.getChildAt(position), position, position);
        return shadowOf(grid).getNextStartedActivity();
    }

    static ActivityController<AttendeeActivity> openFromGrid() {
        return Robolectric.buildActivity(AttendeeActivity.class, tapTile(2)).setup();
    }

    static String names(ListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item must be a KPAttendee or the cast throws ClassCastException.
            out.append(((KPAttendee) adapter.getItem(i)).nameProxy).append(';');
        }
        return out.toString();
    }

    @Test
    public void gridTileListsSpeakersSortedSearchesAndOpensTheTappedPerson() throws Exception {
        StubService.put("KPAttendee", "[" + person("Dr", "Ann", "Lee", "a1") + ","
                + person(null, "Bob", "Ark", "a2") + "," + person("Prof", "Cem", "Yıldız", "a3") + "]");
        AttendeeActivity screen = openFromGrid().get();
        View busy = screen.findViewById(R.id.activity_attendee_avi);
        ListView list = (ListView) screen.findViewById(R.id.activity_attendee_listView);
        // The answer arrives asynchronously, so the test polls until all three records are listed.
        Idle.until(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, busy.getVisibility());
        // Order follows last name: Ark, Lee, Yıldız. An optional title is prefixed to the shown
        // name, and Bob, who has no title, shows only his names.
        assertEquals("Bob Ark;Dr Ann Lee;Prof Cem Yıldız;", names(list.getAdapter()));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Dr Ann Lee", ((TextView) row.findViewById(R.id.row_attendee_name)).getText().toString());
        // The record has no photo field, yet the photo view must still hold a drawable.
        assertNotNull(((ImageView) row.findViewById(R.id.row_attendee_photo)).getDrawable());

        screen.getSearchToggle().performClick();
        screen.getSearchField().setText("YILDIZ");
        Idle.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("1 results", ((TextView) screen.findViewById(R.id.activity_attendee_searchResultsView)).getText().toString());

        // The filtered list holds only Cem Yıldız at position 0, so the started intent must carry
        // a3.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AttendeeDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a3", new JSONObject(open.getStringExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE)).getString("KP_Index"));
    }

    @Test
    public void sortsByLastThenFirstThenTitleAndSkipsRecordsMissingARequiredField() {
        // String replacements drop NameLast from record 7 and KP_Index from record 8; neither name
        // appears among the six expected.
        StubService.put("KPAttendee", "[" + person("Prof", "Ann", "Lee", "1") + "," + person("Dr", "Ann", "lee", "2")
                + "," + person(null, "Zed", "Çelik", "3") + "," + person(null, "Al", "Dal", "4") + ","
                + person(null, "Bo", "Lee", "5") + "," + person(null, "Al", "Cem", "6") + ","
                + person(null, "No", "Last", "7").replace("\"NameLast\":\"Last\",", "") + ","
                + person(null, "No", "Index", "8").replace("\"KP_Index\":\"8\",", "") + "]");
        AttendeeActivity screen = openFromGrid().get();
        ListView list = (ListView) screen.findViewById(R.id.activity_attendee_listView);
        Idle.until(() -> list.getAdapter().getCount() > 0);
        // Trace: Cem < Çelik < Dal < Lee, so Ç sorts between C and D. The two Ann Lee records tie
        // on last name despite case and on first name, so the title decides: Dr before Prof. Bo
        // Lee follows them because Ann < Bo.
        assertEquals("Al Cem;Zed Çelik;Al Dal;Dr Ann lee;Prof Ann Lee;Bo Lee;", names(list.getAdapter()));
    }

    @Test
    public void busyShowsUntilAnAnswerAndHidesWhenTheServiceFailsOrTheAnswerIsUnreadable() {
        // After clear() nothing is served, yet busyAfterResume reports VISIBLE; opening normally
        // then hides the indicator once the failed answer is handled.
        StubService.clear();
        assertEquals(View.VISIBLE, SessionsActivityTest.busyAfterResume(AttendeeActivity.class, null, R.id.activity_attendee_avi));
        ActivityController<AttendeeActivity> controller = openFromGrid();
        View busy = controller.get().findViewById(R.id.activity_attendee_avi);
        Idle.until(() -> busy.getVisibility() == View.GONE);

        StubService.put("KPAttendee", "<html>down</html>");
        // Pausing and resuming makes the screen fetch again, now getting HTML it cannot parse; the
        // indicator must still end GONE.
        controller.pause();
        Idle.until(() -> true); // the search reset that pausing sends
        controller.resume();
        Idle.until(() -> busy.getVisibility() == View.GONE);
    }
}
