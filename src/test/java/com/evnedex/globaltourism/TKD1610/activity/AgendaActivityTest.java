/*
 * Exercises the agenda screen against records written through StubService. Helpers imported from
 * SessionsActivityTest and SessionDetailActivityTest build session JSON, open screens, read rows
 * as strings and tap them. The first test adds a session to the agenda through its detail screen's
 * agenda button. The other two seed the kept indexes straight into shared preferences.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.view.View;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static com.evnedex.globaltourism.TKD1610.activity.SessionDetailActivityTest.part;
import static com.evnedex.globaltourism.TKD1610.activity.SessionDetailActivityTest.person;
import static com.evnedex.globaltourism.TKD1610.activity.SessionsActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AgendaActivityTest {

    /**
     * A Moderators field naming one person, handed to session(...) as an extra field.
     */
    static final String MODERATED = "'Moderators':[" + person("Ali", "Demir") + "]";

    /**
     * Parses the session JSON carried in a detail intent's BUNDLE_SESSION extra and returns its
     * KP_Index, so tests can tell which session a tap opened.
     */
    static String index(Intent detail) throws Exception {
        return new JSONObject(detail.getStringExtra(SessionDetailActivity.BUNDLE_SESSION)).getString("KP_Index");
    }

    /**
     * With nothing kept, the agenda from grid tile 1 shows the AgendaEmpty toast and no rows.
     * After Beta is added through its detail screen, reopening lists only Beta, and tapping it
     * opens SessionDetailActivity for index b.
     */
    @Test
    public void agendaFromGridIsEmptyUntilASessionIsAddedThenListsOnlyItAndOpensIt() throws Exception {
        StubService.put("KPSession", "[" + session("a", DAY, "09:00", "10:00", "", "Alpha", "", MODERATED)
                + "," + session("b", DAY, "10:00", "11:00", "", "Beta", "", MODERATED) + "]");
        AgendaActivity empty = open(AgendaActivity.class, tile(1));
        Idle.until(() -> empty.getString(R.string.AgendaEmpty).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(empty).size());

        SessionsActivity program = open(SessionsActivity.class, tile(0));
        Idle.until(() -> rows(program).size() == 2);
        // Position 1 of the program list must be Beta, since the agenda afterwards lists only
        // Beta.
        open(SessionDetailActivity.class, tap(program, list(program), 1)).findViewById(R.id.toolbar_right_agenda).performClick();

        AgendaActivity agenda = open(AgendaActivity.class, tile(1));
        Idle.until(() -> rows(agenda).size() == 1);
        assertEquals(Arrays.asList(under(DAY, "Beta")), rows(agenda));
        Intent detail = tap(agenda, list(agenda), 0);
        assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b", index(detail));
    }

    @Test
    public void agendaSortsSearchesAndOpensOnlySessionsWithParts() throws Exception {
        StubService.clear();
        // After clear() no record class answers with data, yet busyAfterResume still finds the
        // indicator VISIBLE.
        assertEquals(View.VISIBLE, busyAfterResume(AgendaActivity.class, null, R.id.activity_sessions_avi));

        // Agenda membership is the set of KP_Index strings under PREFS + .PersistencyKeyAgenda;
        // index 4 is left out, so Four must not appear even though it is served.
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0).edit()
                .putStringSet(PREFS + ".PersistencyKeyAgenda", new HashSet<>(Arrays.asList("1", "2", "3"))).commit();
        StubService.put("KPSession", "[" + session("3", NEXT, "08:00", "09:00", "", "Three", "\u0131\u015f\u0131k kongre", MODERATED)
                + "," + session("1", DAY, "10:00", "11:00", "", "One", "ankara \u0131\u015f\u0131k")
                + "," + session("4", DAY, "08:00", "09:00", "", "Four", "\u0131\u015f\u0131k")
                + "," + session("2", DAY, "09:00", "10:00", "", "Two", "at\u00f6lye \u0131\u015f\u0131k",
                "'Subsessions':[" + part("09:00", "09:30", "Part") + "]") + "]");
        AgendaActivity agenda = open(AgendaActivity.class, null);
        Idle.until(() -> rows(agenda).size() == 3);
        // Two (09:00) and One (10:00) on DAY come before Three on NEXT, which matches ordering by
        // day, then by start time.
        assertEquals(Arrays.asList(under(DAY, "Two"), "One", under(NEXT, "Three")), rows(agenda));
        assertEquals(View.GONE, agenda.findViewById(R.id.activity_sessions_avi).getVisibility());

        agenda.getSearchToggle().performClick();
        // All three kept sessions hold ışık in their search text, so the upper-case Turkish query
        // IŞIK must match each; the second query finds only Two, so atolye must also match atölye.
        assertEquals("3 results", search(agenda, "I\u015eIK"));
        assertEquals("1 results", search(agenda, "I\u015eIK atolye"));
        assertEquals(Arrays.asList(under(DAY, "Two")), rows(agenda));
        // Toggling search off restores all three rows.
        agenda.getSearchToggle().performClick();
        Idle.until(() -> rows(agenda).size() == 3);

        // Row 1 is One, which has no Subsessions, and tapping it starts nothing; row 0 is Two,
        // which has a part and opens its detail.
        assertNull(tap(agenda, list(agenda), 1));
        assertEquals("2", index(tap(agenda, list(agenda), 0)));
    }

    /**
     * The agenda keeps its saved session when a later answer is an HTML body rather than a JSON
     * array: after answered(...) runs against that body, a fresh screen still lists the one kept
     * session.
     */
    @Test
    public void anAnswerThatIsNoArrayKeepsTheVaultedSessions() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0).edit()
                .putStringSet(PREFS + ".PersistencyKeyAgenda", new HashSet<>(Arrays.asList("a"))).commit();
        StubService.put("KPSession", "[" + session("a", DAY, "09:00", "10:00", "", "Alpha", "", MODERATED) + "]");
        Idle.until(() -> rows(open(AgendaActivity.class, null)).size() == 1);

        StubService.put("KPSession", "<html>down</html>");
        answered(AgendaActivity.class, null);
        AgendaActivity next = open(AgendaActivity.class, null);
        Idle.until(() -> rows(next).size() == 1);
    }
}
