/*
 * Tests the per-person screen that lists the sessions where a person moderates or speaks in a
 * subsession, with each row's header naming the role. session(...) builds session JSON with nested
 * subsessions, and person(...) comes from AttendeeActivityTest. rows(...) flattens the adapter
 * into index=header text followed by header id for each row. The screen is reached either by
 * tapping a speaker in AttendeeActivity or by building it directly with the person JSON in
 * BUNDLE_ATTENDEE.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.adapter.AttendeeDetailAdapter;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.evnedex.globaltourism.TKD1610.activity.AttendeeActivityTest.person;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailActivityTest {

    /** Each of subsessionSpeakers is the speaker list of one subsession. */
    private static String session(String index, long day, String moderators, String... subsessionSpeakers) {
        // A subsession's KP_Index is the session index followed by the builder's length at that
        // moment, so each subsession in a session gets a different index.
        StringBuilder subs = new StringBuilder();
        for (String speakers : subsessionSpeakers) {
            // A comma goes before every subsession but the first; an empty speakers string yields
            // an empty Speakers array.
            subs.append(subs.length() == 0 ? "" : ",").append("{\"Title\":{\"en\":\"part\"},\"TimeStart\":\"09:00\",")
                    .append("\"TimeEnd\":\"10:00\",\"Speakers\":[").append(speakers).append("],\"KP_Index\":\"")
                    .append(index).append(subs.length()).append("\",\"SearchTokens\":\"\",\"CreatedAt\":1,\"UpdatedAt\":1}");
        }
        // Every session spans 09:00 to 18:00 in Main Hall A, and every subsession spans 09:00 to
        // 10:00; only the index, day and people vary.
        return "{\"Title\":{\"en\":\"" + index + " talk\"},\"Hall\":{\"en\":\"Main Hall A\"},\"Day\":" + day
                + ",\"TimeStart\":\"09:00\",\"TimeEnd\":\"18:00\",\"Moderators\":[" + moderators + "],\"Subsessions\":["
                + subs + "],\"KP_Index\":\"" + index + "\",\"SearchTokens\":\"" + index + " talk\",\"CreatedAt\":1,\"UpdatedAt\":1}";
    }

    private static String rows(AttendeeDetailAdapter adapter, ListView parent) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes each call inflate a fresh header. The header id is appended
            // straight after the header text, giving entries such as s2=As speaker1.
            TextView header = (TextView) adapter.getHeaderView(i, null, parent).findViewById(R.id.row_list_header_title);
            out.append(adapter.getItem(i).KP_Index).append('=').append(header.getText())
                    .append(adapter.getHeaderId(i)).append(';');
        }
        return out.toString();
    }

    @Test
    public void tappedSpeakerShowsOwnSessionsMarkedSearchesAndOpensOne() throws Exception {
        String ann = person("Dr", "Ann", "Lee", "a1"), bob = person(null, "Bob", "Ark", "a2");
        StubService.put("KPAttendee", "[" + ann + "," + bob + "]");
        // Ann moderates s1, on the later day, and speaks in s2, on the earlier day; s3 names only
        // Bob and must not appear.
        StubService.put("KPSession", "[" + session("s1", 2000000000000L, ann, bob) + ","
                + session("s2", 1000000000000L, bob, ann) + "," + session("s3", 1000000000000L, bob, bob) + "]");
        AttendeeActivity speakers = AttendeeActivityTest.openFromGrid().get();
        ListView people = (ListView) speakers.findViewById(R.id.activity_attendee_listView);
        Idle.until(() -> people.getAdapter().getCount() == 2);
        // Position 1 is Ann Lee, since Ark sorts before Lee.
        people.performItemClick(null, 1, 1);

        AttendeeDetailActivity screen = Robolectric.buildActivity(AttendeeDetailActivity.class,
                shadowOf(speakers).getNextStartedActivity()).setup().get();
        assertEquals("Dr Ann Lee", ((TextView) screen.findViewById(R.id.toolbar_middle_title)).getText().toString());
        StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.activity_attendee_detail_listView);
        AttendeeDetailAdapter adapter = (AttendeeDetailAdapter) list.getAdapter();
        Idle.until(() -> adapter.getCount() == 2);
        // s2 is listed first, even though s1 was written first, because s2's Day value is smaller.
        // The speaker header carries id 1 and the moderator header id 0.
        assertEquals("s2=As speaker1;s1=As moderator0;", rows(adapter, list.getWrappedList()));
        View row = adapter.getView(0, null, list.getWrappedList());
        assertEquals("s2 talk", ((TextView) row.findViewById(R.id.row_attendee_detail_name)).getText().toString());
        // The date cell formats the session's Day, read as epoch milliseconds, with DateUtility's
        // dateFormat_DayMonthDay.
        assertEquals(DateUtility.dateFormat_DayMonthDay.format(new Date(1000000000000L)),
                ((TextView) row.findViewById(R.id.row_attendee_detail_date)).getText().toString());

        screen.getSearchToggle().performClick();
        // Matching ignores case: s1 TALK finds the session whose search text is s1 talk.
        screen.getSearchField().setText("s1 TALK");
        Idle.until(() -> adapter.getCount() == 1);
        assertEquals("1 results", ((TextView) screen.findViewById(R.id.activity_attendee_detail_searchResultsView)).getText().toString());

        // The only remaining row, at position 0, is s1.
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", new JSONObject(open.getStringExtra(SessionDetailActivity.BUNDLE_SESSION)).getString("KP_Index"));
    }

    @Test
    public void keepsOnlySessionsThePersonModeratesOrSpeaksInAndMarksThem() {
        String me = person(null, "Ann", "Lee", "a1"), other = person(null, "Bob", "Ark", "a2");
        long day = 1000000000000L;
        // both has Ann as moderator and speaker; none adds a subsession with no speakers;
        // laterPart has Ann speaking only in its second subsession; mod lists Ann as the second
        // moderator.
        StubService.put("KPSession", "[" + session("both", day, me, me) + "," + session("none", day, other, other, "")
                + "," + session("laterPart", day, other, other, other + "," + me) + ","
                + session("mod", day, other + "," + me) + "]");
        Intent intent = new Intent().putExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE, me);
        AttendeeDetailActivity screen = Robolectric.buildActivity(AttendeeDetailActivity.class, intent).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.activity_attendee_detail_listView);
        AttendeeDetailAdapter adapter = (AttendeeDetailAdapter) list.getAdapter();
        Idle.until(() -> adapter.getCount() > 0);
        // both appears once, labelled moderator, so a person who is both shows only the moderator
        // role. laterPart shows that later subsessions are searched, and none is left out.
        assertEquals("both=As moderator0;laterPart=As speaker1;mod=As moderator0;", rows(adapter, list.getWrappedList()));
    }

    @Test
    public void anUnreadablePersonOpensOnNoSessionsAndAFailingServiceEndsTheBusyIndicator() {
        String ann = person(null, "Ann", "Lee", "a1");
        // A cached session list naming Ann sits under PersistencyKeySessions, yet the unreadable
        // person still yields zero rows.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionsActivityTest.PREFS, 0).edit()
                .putString(SessionsActivityTest.PREFS + ".PersistencyKeySessions", "[" + session("s1", 1000000000000L, ann) + "]").commit();
        AttendeeDetailActivity unreadable = Robolectric.buildActivity(AttendeeDetailActivity.class,
                new Intent().putExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE, "not json")).setup().get();
        assertEquals(0, ((StickyListHeadersListView) unreadable.findViewById(R.id.activity_attendee_detail_listView)).getCount());

        // Runs the shared failing-service check with a readable person and the detail screen's
        // busy indicator id.
        SessionsActivityTest.failingServiceEndsBusy(AttendeeDetailActivity.class,
                new Intent().putExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE, ann), R.id.activity_attendee_detail_avi);
    }
}
