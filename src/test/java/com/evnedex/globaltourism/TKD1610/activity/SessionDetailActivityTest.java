/*
 * Covers the session detail screen, opened either from a Program row or directly with a session
 * JSON extra: the texts it shows, its sorted moderators and subsessions, the agenda toggle saved
 * in shared preferences and the calendar event it starts. Record builders and the open, tap, rows
 * and day helpers come from the sessions test; person and part return single-quoted JSON that only
 * becomes valid once passed through session, which swaps the quotes. The agenda button's icon
 * resource id is read from its drawable's shadow to tell the selected state from the normal one.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.evnedex.globaltourism.TKD1610.activity.SessionsActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen qualifier, so that lists read through getChildCount have all their rows laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SessionDetailActivityTest {

    static String person(String first, String last) {
        // The index is the last name; single quotes stand for double quotes and are swapped by
        // session.
        return "{'NameFirst':'" + first + "','NameLast':'" + last + "','KP_Index':'" + last
                + "','SearchTokens':'','CreatedAt':0,'UpdatedAt':0}";
    }

    static String part(String start, String end, String title) {
        return "{'Title':{'en':'" + title + "'},'TimeStart':'" + start + "','TimeEnd':'" + end + "','KP_Index':'" + title
                + "','SearchTokens':'','CreatedAt':0,'UpdatedAt':0}";
    }

    static SessionDetailActivity detail(String session) {
        return open(SessionDetailActivity.class, new Intent().putExtra(SessionDetailActivity.BUNDLE_SESSION, session));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> parts(Activity activity) {
        // The sticky headers list wraps a plain list view, whose children the rows helper reads.
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.activity_session_detail_listView)).getWrappedList();
        // Each row joins the moderator and name texts, prefixed by the header text where a section
        // starts.
        return rows(list, R.id.row_subsessions_moderator, R.id.row_subsessions_name);
    }

    /** Taps the agenda button; returns the icon it then shows. */
    static int tapAgenda(Activity activity) {
        activity.findViewById(R.id.toolbar_right_agenda).performClick();
        return icon(activity);
    }

    static int icon(Activity activity) {
        // Reports the resource the current drawable was created from, which differs between the
        // normal and selected agenda icons.
        return shadowOf(((ImageView) activity.findViewById(R.id.toolbar_right_agenda)).getDrawable()).getCreatedFromResId();
    }

    static Set<String> agenda(Activity activity) {
        // Null when no agenda has been saved yet.
        return activity.getSharedPreferences(PREFS, 0).getStringSet(PREFS + ".PersistencyKeyAgenda", null);
    }

    @Test
    public void sessionFromProgramShowsItsPartsAndGoesToAgendaAndCalendar() {
        StubService.put("KPSession", "[" + session("k", DAY, "09:30", "10:30", "Hall A", "Keynote", "key",
                "'Detail':{'en':'Opening words'}", "'Moderators':[" + person("Zeynep", "Y\u0131lmaz") + "," + person("Ali", "Demir") + "]",
                "'Subsessions':[" + part("10:00", "10:30", "Second") + "," + part("09:30", "10:00", "First") + "]") + "]");
        SessionsActivity program = open(SessionsActivity.class, tile(0));
        Idle.until(() -> rows(program).size() == 1);
        // The detail screen is built from the intent the first program row starts, so the JSON it
        // reads is what Program passes along.
        SessionDetailActivity detail = open(SessionDetailActivity.class, tap(program, list(program), 0));

        assertEquals("Keynote", text(detail, R.id.activity_session_detail_name));
        assertEquals("Opening words", text(detail, R.id.activity_session_detail_notes));
        assertEquals("Hall A", text(detail, R.id.activity_session_detail_hall));
        // Time range, a bullet with three spaces on each side, then the day in the same format as
        // the sessions headers.
        assertEquals("09:30 ~ 10:30   \u2022   " + day(DAY), text(detail, R.id.activity_session_detail_dateTime));
        Idle.until(() -> parts(detail).size() == 4);
        // Both sections come out in a different order from the input; subsessions go by start
        // time, 09:30 before 10:00.
        assertEquals(Arrays.asList("[Moderators] Ali Demir", "Zeynep Y\u0131lmaz", "[Subsessions] First", "Second"),
                parts(detail));

        assertEquals(R.drawable.icon_bar_agenda_selected, tapAgenda(detail));
        assertEquals(detail.getString(R.string.AgendaAddSuccess), ShadowToast.getTextOfLatestToast());
        // The agenda stores the session's index, here k.
        assertEquals(Collections.singleton("k"), agenda(detail));

        detail.findViewById(R.id.toolbar_right_calendar).performClick();
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        // The calendar button starts an edit intent titled with the session title.
        assertEquals("Keynote", event.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void agendaButtonAddsAndRemovesEachSessionAndTheIconFollowsTheSavedAgenda() {
        String a = session("a", DAY, "09:00", "10:00", "", "A", "a");
        String b = session("b", DAY, "10:00", "11:00", "", "B", "b");
        SessionDetailActivity first = detail(a);
        // Each screen's icon reflects whether its own session is in the saved set, so b starts
        // normal although a is saved.
        assertEquals(R.drawable.icon_bar_agenda_normal, icon(first));
        assertEquals(R.drawable.icon_bar_agenda_selected, tapAgenda(first));

        SessionDetailActivity second = detail(b);
        assertEquals(R.drawable.icon_bar_agenda_normal, icon(second));
        tapAgenda(second);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), agenda(second));
        // A second tap removes b, shows the removal toast and leaves a saved.
        assertEquals(R.drawable.icon_bar_agenda_normal, tapAgenda(second));
        assertEquals(second.getString(R.string.AgendaRemoveSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton("a"), agenda(second));

        // A new screen for a reads the saved set, so its icon starts selected.
        assertEquals(R.drawable.icon_bar_agenda_selected, icon(detail(a)));
    }

    @Test
    public void calendarEventRunsFromStartToEndOnTheSessionDayAndBadTimesSendNothing() {
        // The day value carries 14:00, yet the event begins at 09:05 and ends at 17:45 on that
        // same date, so only the date part of Day is used and the times come from TimeStart and
        // TimeEnd.
        long day = new GregorianCalendar(2026, Calendar.NOVEMBER, 6, 14, 0).getTimeInMillis();
        SessionDetailActivity detail = detail(session("c", day, "09:05", "17:45", "", "Talk", ""));
        // The empty hall and the missing Detail hide their views.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_session_detail_hall).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_session_detail_notes).getVisibility());

        detail.findViewById(R.id.toolbar_right_calendar).performClick();
        Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals(new GregorianCalendar(2026, Calendar.NOVEMBER, 6, 9, 5).getTimeInMillis(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new GregorianCalendar(2026, Calendar.NOVEMBER, 6, 17, 45).getTimeInMillis(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        SessionDetailActivity odd = detail(session("d", day, "9h", "10h", "", "Talk", ""));
        odd.findViewById(R.id.toolbar_right_calendar).performClick();
        // Times that do not parse as hours and minutes start no intent at all.
        assertNull(shadowOf(odd).getNextStartedActivity());
    }

    @Test
    public void aMissingOrUnreadableSessionOpensBlankWhileAnAgendaIsSaved() {
        // Saves an agenda holding a before any screen opens, so a blank session must not show up
        // as selected.
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0).edit()
                .putStringSet(PREFS + ".PersistencyKeyAgenda", new HashSet<>(Arrays.asList("a"))).commit();
        // No session extra at all.
        assertEquals(R.drawable.icon_bar_agenda_normal, icon(open(SessionDetailActivity.class, new Intent())));
        SessionDetailActivity blank = detail("not json");
        assertEquals(R.drawable.icon_bar_agenda_normal, icon(blank));
        assertEquals(R.drawable.icon_bar_agenda_normal, tapAgenda(blank));
        // Tapping with no readable session changes neither the icon nor the saved set.
        assertEquals(Collections.singleton("a"), agenda(blank));
    }
}
