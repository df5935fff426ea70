/*
 * Shared fixtures and tests for the Program screen; several other screen tests call its static
 * helpers. The helpers build session records, open screens through Robolectric's setup lifecycle,
 * tap rows as the user does, read laid-out rows with their sticky day headers, and wait for the
 * first service answer or a search result. The tests check day-grouped ordering, Turkish-aware
 * search, the vault that keeps the last good answer when the service fails, and that each screen
 * runs one request queue for as long as it lives. A tall screen qualifier lets the lists lay out
 * every row the tests count.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SessionsActivityTest {

    /**
     * NEXT is exactly one day, 86,400,000 ms, after DAY, so the two fall under different headers.
     */
    static final long DAY = 1793966400000L, NEXT = DAY + 86400000L;
    /**
     * Name of the shared preferences file; the agenda key is this name plus a suffix.
     */
    static final String PREFS = "com.evnedex.globaltourism.TKD1610";

    /** A session record as the service sends it (' for "); {@code more} adds members (Detail, Moderators, ...). */
    static String session(String index, long day, String start, String end, String hall, String title, String tokens,
                          String... more) {
        // Built with single quotes for readability, then every single quote becomes a double
        // quote, so no value or extra member may contain an apostrophe; extra members are appended
        // after UpdatedAt, comma separated.
        return ("{'KP_Index':'" + index + "','Title':{'en':'" + title + "'},'Hall':{'en':'" + hall + "'},'Day':" + day
                + ",'TimeStart':'" + start + "','TimeEnd':'" + end + "','SearchTokens':'" + tokens
                + "','CreatedAt':0,'UpdatedAt':0" + (more.length > 0 ? "," + String.join(",", more) : "") + "}").replace('\'', '"');
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so the screen has begun loading by the time this
        // returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a grid tile or list row as the user does; returns the intent it starts (null if none). */
    static Intent tap(Activity from, AdapterView<?> list, int position) {
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible position; with the list scrolled to start at 2, position 3 is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Returns and consumes the next started intent, or null when the tap started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    static Intent tile(int position) {
        // Each call builds a new grid, so tiles are always tapped on a fresh screen.
        MasterGridActivity grid = open(MasterGridActivity.class, null);
        return tap(grid, (AdapterView<?>) grid.findViewById(R.id.activity_master_grid_grid_view), position);
    }

    static ListView list(Activity activity) {
        // The sticky headers view wraps a plain list view, which holds the rows.
        return ((StickyListHeadersListView) activity.findViewById(R.id.activity_sessions_listView)).getWrappedList();
    }

    /** The shown rows' texts of the given ids, after "[header] " where a header opens. */
    static List<String> rows(ListView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child is a wrapper holding the item view and, where a day section begins, a
            // header view.
            WrapperView row = (WrapperView) list.getChildAt(i);
            String text = "";
            for (int id : textIds) {
                text += ((TextView) row.getItem().findViewById(id)).getText();
            }
            // For example, the first row of DAY titled Gamma becomes "[" + day(DAY) + "] Gamma",
            // while the next row on the same day has no header and stays "Alpha".
            rows.add(row.hasHeader() ? "[" + ((TextView) row.getHeader()).getText() + "] " + text : text);
        }
        return rows;
    }

    static List<String> rows(Activity activity) {
        return rows(list(activity), R.id.row_sessions_name);
    }

    static String day(long day) {
        // Uses the app's day-month-day formatter, so expected header text is built the same way
        // the tests compare it.
        return DateUtility.dateFormat_DayMonthDay.format(new Date(day));
    }

    static String under(long day, String title) {
        return "[" + day(day) + "] " + title;
    }

    /** Opens the screen and runs it until its first request to the service has been answered. */
    static <T extends SingleInstanceActionBarActivity> T answered(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        AtomicBoolean done = new AtomicBoolean();
        // Registered before setup, because setup sends the first request; the flag is set when any
        // request finishes, whether it succeeded or failed.
        controller.get().getRequestQueue().addRequestFinishedListener(request -> done.set(true));
        T activity = controller.setup().get();
        // Waits only for that finish and not for rows, so a test can then check that an unusable
        // answer changed nothing.
        Idle.until(done::get);
        return activity;
    }

    /** With nothing vaulted, a failing service ends the busy indicator that the screen shows. */
    static void failingServiceEndsBusy(Class<? extends SingleInstanceActionBarActivity> screen, Intent intent, int busyId) {
        // Clearing the stub leaves the service with no answer, so the first load fails.
        StubService.clear();
        View busy = open(screen, intent).findViewById(busyId);
        // Passes once the indicator is hidden and keeps waiting while the failure leaves it shown.
        Idle.until(() -> busy.getVisibility() == View.GONE);
    }

    /** The busy indicator's visibility as the screen's onResume leaves it, before any answer can come. */
    static int busyAfterResume(Class<? extends Activity> screen, Intent intent, int busyId) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        // -1 marks that no reading has been taken and is returned if the callback never ran.
        AtomicInteger visibility = new AtomicInteger(-1);
        controller.get().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostResumed(Activity activity) {
                // compareAndSet keeps only the first post-resume reading, so later resumes cannot
                // overwrite it.
                visibility.compareAndSet(-1, activity.findViewById(busyId).getVisibility());
            }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        controller.setup();
        return visibility.get();
    }

    static long dispatchers() {
        // Counts live Volley network dispatcher threads in the whole process, which a started
        // request queue runs and a stopped queue ends, so the count tracks queues starting and
        // stopping.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Clears the field (count line back to instructions), types the text, returns the count line. */
    static String search(SingleInstanceActionBarActivity activity, String text) {
        TextView count = (TextView) activity.findViewById(R.id.activity_sessions_searchResultsView);
        // Clearing first and waiting for the instructions text makes sure the count read later
        // belongs to the new text and not to an earlier search that already ended in " results".
        activity.getSearchField().setText("");
        Idle.until(() -> count.getText().toString().equals(activity.getString(R.string.FeedbackSearchInstructions)));
        activity.getSearchField().setText(text);
        // Every count line ends in " results", including "1 results" and "0 results".
        Idle.until(() -> count.getText().toString().endsWith(" results"));
        return count.getText().toString();
    }

    @Test
    public void programFromGridListsSessionsUnderDaysSearchesAndOpensOne() throws Exception {
        StubService.put("KPSession", "[" + session("b", NEXT, "09:00", "10:00", "", "Beta", "beta")
                + "," + session("a", DAY, "10:00", "11:00", "", "Alpha", "alpha")
                + "," + session("c", DAY, "09:00", "10:00", "", "Gamma", "gamma") + "]");
        SessionsActivity program = open(SessionsActivity.class, tile(0));
        Idle.until(() -> rows(program).size() == 3);
        // Gamma at 09:00 comes before Alpha at 10:00 on DAY, and Beta on NEXT gets its own header.
        assertEquals(Arrays.asList(under(DAY, "Gamma"), "Alpha", under(NEXT, "Beta")), rows(program));

        program.getSearchToggle().performClick();
        // alp matches only Alpha's tokens.
        assertEquals("1 results", search(program, "alp"));
        Idle.until(() -> rows(program).size() == 1);
        Intent detail = tap(program, list(program), 0);
        assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole session as JSON; its index identifies which one.
        assertEquals("a", new JSONObject(detail.getStringExtra(SessionDetailActivity.BUNDLE_SESSION)).getString("KP_Index"));

        program.getSearchToggle().performClick();
        Idle.until(() -> rows(program).size() == 3);
        // Turning search off restores the full list and hides the count line.
        assertEquals(View.GONE, program.findViewById(R.id.activity_sessions_searchResultsView).getVisibility());
    }

    @Test
    public void sortsByDayThenStartEndHallAndTitleInTurkishOrder() {
        StubService.put("KPSession", "[" + session("6", NEXT, "08:00", "08:30", "Hall A", "Aaa", "")
                + "," + session("2", DAY, "09:00", "10:00", "Hall A", "Dans", "")
                + "," + session("5", DAY, "10:00", "10:30", "Hall A", "Ada", "")
                + "," + session("3", DAY, "09:00", "10:00", "Hall B", "Bar", "")
                + "," + session("4", DAY, "09:00", "11:00", "Hall A", "Ant", "")
                + "," + session("1", DAY, "09:00", "10:00", "Hall A", "\u00c7ay", "") + "]");
        SessionsActivity program = open(SessionsActivity.class, null);
        Idle.until(() -> rows(program).size() == 6);
        // Within DAY the order goes by start, then end, then hall, then title: the 09:00 to 10:00
        // Hall A pair Çay and Dans precede Hall B's Bar, then Ant ending at 11:00, then Ada
        // starting at 10:00; Aaa on NEXT comes last despite its 08:00 start. Çay before Dans needs
        // Turkish collation, since Ç's code point lies above every ASCII letter.
        assertEquals(Arrays.asList(under(DAY, "\u00c7ay"), "Dans", "Bar", "Ant", "Ada", under(NEXT, "Aaa")), rows(program));
    }

    @Test
    public void searchNeedsEveryWordWithTurkishLowerCaseAndAccentsIgnored() {
        StubService.put("KPSession", "[" + session("1", DAY, "09:00", "10:00", "", "One", "\u0130stanbul kongre \u0131\u015f\u0131k")
                + "," + session("2", DAY, "10:00", "11:00", "", "Two", "Ankara")
                + "," + session("3", DAY, "11:00", "12:00", "", "Three", "istanbul at\u00f6lye") + "]");
        SessionsActivity program = open(SessionsActivity.class, null);
        Idle.until(() -> rows(program).size() == 3);
        program.getSearchToggle().performClick();

        assertEquals("1 results", search(program, "I\u015eIK"));
        assertEquals(Arrays.asList(under(DAY, "One")), rows(program));
        // atolye matches atölye, so accents are ignored.
        assertEquals("1 results", search(program, "atolye"));
        // Both words appear only in the first session, whose İstanbul lowercases to istanbul; the
        // third has istanbul but no kongre.
        assertEquals("1 results", search(program, "istanbul kongre"));
        // No session holds both words, and every word must match, so nothing is listed.
        assertEquals("0 results", search(program, "istanbul ankara"));
    }

    @Test
    public void vaultKeepsShowingTheLastAnswerWhenTheServiceFailsOrAnswersNoArray() {
        StubService.put("KPSession", "[" + session("a", DAY, "09:00", "10:00", "", "Alpha", "alpha") + "]");
        SessionsActivity first = open(SessionsActivity.class, null);
        Idle.until(() -> rows(first).size() == 1);

        // The vault now holds the first answer; with the stub cleared the service fails, and the
        // new screen still shows that row.
        StubService.clear();
        SessionsActivity down = open(SessionsActivity.class, null);
        Idle.until(() -> rows(down).size() == 1);

        // An answer that is an object rather than an array must leave the vaulted list in place.
        StubService.put("KPSession", "{\"error\":1}");
        // answered waits for this request to finish, since the rows would already look right
        // before it arrives.
        SessionsActivity odd = answered(SessionsActivity.class, null);
        assertEquals(Arrays.asList(under(DAY, "Alpha")), rows(odd));
        // The earlier screen opened while the service was down is unaffected as well.
        assertEquals(Arrays.asList(under(DAY, "Alpha")), rows(down));
        SessionsActivity next = open(SessionsActivity.class, null);
        Idle.until(() -> rows(next).size() == 1);
    }

    @Test
    public void failedFirstLoadEndsTheBusyIndicator() {
        failingServiceEndsBusy(SessionsActivity.class, null, R.id.activity_sessions_avi);
    }

    @Test
    public void headersFollowTheDaysOfTheAnswerThatReplacesTheVault() {
        StubService.put("KPSession", "[" + session("a", DAY, "09:00", "10:00", "", "Alpha", "")
                + "," + session("b", NEXT, "09:00", "10:00", "", "Beta", "") + "]");
        // The first answer has two days and is kept in the vault.
        Idle.until(() -> rows(open(SessionsActivity.class, null)).size() == 2);

        long earlier = DAY - 86400000L;
        StubService.put("KPSession", "[" + session("z", earlier, "09:00", "10:00", "", "Zeta", "")
                + "," + session("a", DAY, "09:00", "10:00", "", "Alpha", "")
                + "," + session("b", NEXT, "09:00", "10:00", "", "Beta", "") + "]");
        // The third record's earlier day must get its own header, with DAY and NEXT keeping
        // theirs, even though the vault held an answer without that day.
        SessionsActivity program = open(SessionsActivity.class, null);
        Idle.until(() -> rows(program).size() == 3);
        assertEquals(Arrays.asList(under(earlier, "Zeta"), under(DAY, "Alpha"), under(NEXT, "Beta")), rows(program));
    }

    @Test
    public void eachScreenFetchesThroughOneRequestQueueThatDestroyStops() {
        // One intent with an attendee extra serves every screen in the loop; the attendee detail
        // screen reads that extra.
        Intent attendee = new Intent().putExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE, AttendeeActivityTest.person(null, "Al", "Cem", "1"));
        for (Class<? extends Activity> screen : Arrays.asList(SessionsActivity.class, AgendaActivity.class, AttendeeActivity.class,
                AttendeeDetailActivity.class, NotificationsActivity.class, CommonPagesActivity.class, VenuesActivity.class, TabActivity.class)) {
            long before = dispatchers();
            // The intent is copied for each screen, so no screen changes the shared one.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent(attendee)).setup();
            // Threads this screen added; at least one must appear, showing that it started a
            // queue.
            long one = dispatchers() - before;
            assertTrue(screen.getSimpleName(), one > 0);
            // Pausing and resuming twice must neither start another queue nor stop the existing
            // one.
            controller.pause().resume().pause().resume();
            assertEquals(screen.getSimpleName(), one, dispatchers() - before);
            controller.pause().stop().destroy();
            // Destroy must stop the queue, and its dispatcher threads ending brings the count back
            // to what it was before this screen.
            Idle.until(() -> dispatchers() == before);
        }
    }
}
