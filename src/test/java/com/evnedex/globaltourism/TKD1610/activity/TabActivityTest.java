/*
 * Each test serves JSON arrays of records through StubService, builds TabActivity with the shared
 * controller, opens a page by clicking its entry on the tab strip, and waits with Idle.until for
 * that page's list or map to fill. Records have to be served before setup(), or before a refresh
 * broadcast, for a page to load them. rec builds the fields every record shares; session, note and
 * info add fields per type; put joins them into one array. page finds a fragment by its pager tag
 * without switching to it, while open clicks the tab first.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.Idle;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.StubService;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.factory.KPNotification;
import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.fragment.NotificationsFragment;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility.Tab;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed screen, then each of its pages (fragment package) with data from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh controller and activity.
     * The first test also uses the controller to pause.
     */
    private final ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class);
    /**
     * Set by each test from controller.setup(). The open, page and tapSession helpers all read it.
     */
    private TabActivity tabs;

    @Before
    public void emptyService() {
        // StubService is used statically, so records served by an earlier test would otherwise
        // still be there.
        StubService.clear();
    }

    @Test
    public void pagesAreLabelledBarsFollowThePageAndSearchReachesOnlyTheActivePage() {
        // SearchTokens equals the id, so "kaya" matches one attendee and one notification. The
        // search step relies on this.
        put("KPAttendee", rec("ayse kaya", 1, "'NameFirst':'Ayse','NameLast':'Kaya'"), rec("can demir", 1, "'NameFirst':'Can','NameLast':'Demir'"));
        put("KPNotification", note("kaya", "Android", 1), note("other", "Android", 1));
        tabs = controller.setup().get();
        // The tab views are the children of the layout's first child, and they are indexed by
        // Tab.getPosition.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.activityMain_slidingTabLayout_tabs)).getChildAt(0);
        View searchBar = tabs.findViewById(R.id.toolbar_tabs_search);
        // The titles are indexed by ordinal, and strip children are indexed by position. The loop
        // ties each tab's label at its position to its ordinal.
        String[] titles = {"Sessions", "Nurse", "My Agenda", "Attendees", "Notifications", "Venues", "Invitation", "Info", "Contact"};
        assertEquals(titles.length, strip.getChildCount());
        for (Tab tab : Tab.values()) {
            assertEquals(titles[tab.ordinal()], ((TextView) strip.getChildAt(tab.getPosition())).getText().toString());
            open(tab);
            // The search bar shows only for ATTENDEE and the tabs declared before it. The map bar
            // shows only on VENUES.
            assertEquals(tab.ordinal() <= Tab.ATTENDEE.ordinal() ? View.VISIBLE : View.GONE, searchBar.getVisibility());
            assertEquals(tab == Tab.VENUES ? View.VISIBLE : View.GONE, tabs.findViewById(R.id.toolbar_tabs_map_bar).getVisibility());
            assertEquals(View.GONE, tabs.findViewById(R.id.toolbar_tabs_sponsor_bar).getVisibility());
        }

        ListView people = (ListView) open(Tab.ATTENDEE).findViewById(R.id.fragment_attendee_listView);
        // page is used instead of open so that Attendees stays the active page for the search
        // below.
        ListView notes = (ListView) page(Tab.NOTIFICATIONS).findViewById(R.id.activity_notifications_listView);
        Idle.until(() -> people.getCount() == 2 && notes.getCount() == 2);
        tabs.findViewById(R.id.drawableRight).performClick();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.searchContent).getVisibility());
        EditText search = (EditText) tabs.findViewById(R.id.search);
        search.setText("kaya");
        // Only "ayse kaya" has "kaya" in its tokens, so the attendee list drops to one row.
        Idle.until(() -> people.getCount() == 1);
        assertEquals("1 results", ((TextView) page(Tab.ATTENDEE).findViewById(R.id.fragment_attendee_searchResultsView)).getText().toString());
        // The notifications still number 2 even though one matches "kaya", because the search
        // reaches only the active page.
        assertEquals(2, notes.getCount());
        tabs.findViewById(R.id.clear).performClick();
        Idle.until(() -> people.getCount() == 2);

        search.setText("kaya");
        // Pausing with text still in the field has to hide the search area and empty the field.
        controller.pause();
        assertEquals(View.GONE, tabs.findViewById(R.id.searchContent).getVisibility());
        assertEquals("", search.getText().toString());
    }

    @Test
    public void sessionsPageListsByDayAndTimeAndOpensTheTappedSession() throws Exception {
        // Days 2, 1, 1 with start times 09:00, 12:00, 10:00 sort by day first and then by time.
        // That gives early (day 1 10:00), noon (day 1 12:00), then late (day 2 09:00).
        put("KPSession", session("late", 2, "09:00"), session("noon", 1, "12:00"), session("early", 1, "10:00"));
        tabs = controller.setup().get();
        StickyListHeadersListView list = sessions(Tab.SESSIONS);
        Idle.until(() -> list.getCount() == 3);
        assertEquals("early noon late", ids(list));
        assertEquals("noon", tapSession(list, 1));
    }

    @Test
    public void agendaPageListsOnlyTheSessionsAddedOnTheirDetailAndOpensThem() throws Exception {
        put("KPSession", session("late", 2, "09:00"), session("noon", 1, "12:00"), session("early", 1, "10:00"));
        tabs = controller.setup().get();
        StickyListHeadersListView empty = sessions(Tab.AGENDA);
        // The empty agenda is detected by its AgendaEmpty toast, because the list count is already
        // 0 before anything loads.
        Idle.until(() -> tabs.getString(R.string.AgendaEmpty).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, empty.getCount());
        // a search reset on the empty agenda must not crash
        tabs.findViewById(R.id.drawableRight).performClick();
        tabs.findViewById(R.id.clear).performClick();
        // Runs whatever the reset posted, so a failure happens inside this test.
        shadowOf(Looper.getMainLooper()).idle();

        StickyListHeadersListView all = sessions(Tab.SESSIONS);
        Idle.until(() -> all.getCount() == 3);
        // In the sorted Sessions list, row 2 is late and row 0 is early. Each tap's intent opens
        // the detail screen, where the agenda button adds that session.
        for (int row : new int[] {2, 0}) {
            all.getWrappedList().performItemClick(null, row, row);
            Robolectric.buildActivity(SessionDetailActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get()
                    .findViewById(R.id.toolbar_right_agenda).performClick();
        }
        StickyListHeadersListView agenda = sessions(Tab.AGENDA);
        Idle.until(() -> agenda.getCount() == 2);
        // Late was added first, yet the agenda lists early before it, so the agenda keeps
        // day-and-time order rather than the order sessions were added.
        assertEquals("early late", ids(agenda));
        assertEquals("late", tapSession(agenda, 1));
    }

    @Test
    public void attendeePageSortsByLastThenFirstNameAndOpensTheTappedOne() throws Exception {
        // Sorted by last name and then first name: Demir Ali, Demir Zeki, Kaya Can. Zeki therefore
        // lands on row 1, which the click below uses.
        put("KPAttendee", rec("can", 1, "'NameFirst':'Can','NameLast':'Kaya'"), rec("zeki", 1, "'NameFirst':'Zeki','NameLast':'Demir'"),
                rec("ali", 1, "'NameFirst':'Ali','NameLast':'Demir'"));
        tabs = controller.setup().get();
        ListView list = (ListView) open(Tab.ATTENDEE).findViewById(R.id.fragment_attendee_listView);
        Idle.until(() -> list.getCount() == 3);
        assertEquals("Ali", ((KPAttendee) list.getItemAtPosition(0)).NameFirst);
        assertEquals("Zeki", ((KPAttendee) list.getItemAtPosition(1)).NameFirst);
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AttendeeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("zeki", new JSONObject(detail.getStringExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE)).getString("KP_Index"));
    }

    @Test
    public void notificationsPageShowsAndroidOnesOldestFirstReloadsOnRefreshAndFilters() {
        // Only notifications whose Target includes Android appear, so apple drops out. By
        // UpdatedAt, older (2) comes before newer (3).
        put("KPNotification", note("newer", "iOS,Android", 3), note("apple", "iOS", 1), note("older", "Android", 2));
        tabs = controller.setup().get();
        ListView list = (ListView) open(Tab.NOTIFICATIONS).findViewById(R.id.activity_notifications_listView);
        Idle.until(() -> list.getCount() == 2);
        assertEquals("older", ((KPNotification) list.getItemAtPosition(0)).KP_Index);

        // Replacing the served records changes nothing until the refresh broadcast makes the page
        // load again.
        put("KPNotification", note("newer", "Android", 3), note("third", "Android", 4), note("older", "Android", 2));
        LocalBroadcastManager.getInstance(tabs).sendBroadcast(new Intent(NotificationsFragment.NOTIFICATION_INTENT)
                .putExtra(NotificationsFragment.BUNDLE_REFRESH, true));
        Idle.until(() -> list.getCount() == 3);
        ((EditText) tabs.findViewById(R.id.search)).setText("third");
        Idle.until(() -> list.getCount() == 1);
    }

    @Test
    public void venuesPagePinsTheVenuesFitsTheCameraAndAPinsWindowSendsAGeoIntent() {
        // %<s reuses the previous argument, so Title "Hall" gives Detail "about Hall". Location is
        // written as "lat,lng".
        String place = "'Address':'a','City':'c','Country':'TR','CountryCode':'TR','Title':{'en':'%s'},'Detail':{'en':'about %<s'}";
        put("KPVenue", rec("hall", 1, String.format(place, "Hall") + ",'Location':'41,29'"),
                rec("hotel", 1, String.format(place, "Hotel") + ",'Location':'39,33'"));
        tabs = controller.setup().get();
        MapView mapView = (MapView) open(Tab.VENUES).findViewById(R.id.fragment_venues_map);
        GoogleMap map = mapView.getMap();
        Idle.until(() -> map.getMarkers().size() == 2);
        // 40,31 is the midpoint of 41,29 and 39,33: (41+39)/2 and (29+33)/2. The camera is centred
        // on the bounds of both pins.
        assertEquals(new LatLng(40, 31), map.getCameraPosition().target);
        map.getMarkers().get(1).performClick();
        // The test takes the info window as the MapView's last child.
        View window = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Hotel", ((TextView) window.findViewById(R.id.baloon_map_title)).getText().toString());
        assertEquals("about Hotel", ((TextView) window.findViewById(R.id.baloon_map_subtitle)).getText().toString());
        window.performClick();
        // Marker 1 is the hotel at 39,33. Its coordinates come back as doubles in both the geo
        // path and the query.
        assertEquals("geo:39.0,33.0?q=39.0,33.0", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void infoPageOrdersBySequenceHidesHealthProviderPagesAndOpensWhatAPagePointsTo() {
        // The flag is a static field, so it is set here rather than left from another test. With
        // it false, one of the four pages is left out.
        ArkConstants.mIsHealthProvider = false;
        put("KPCommonPage", info("About", 3, "https://www.congress.example/About.html"), info("Boehringer", 4, "***MAP***"),
                info("Plan", 2, "***IMAGE***"), info("Map", 1, "***MAP***"));
        tabs = controller.setup().get();
        ListView list = (ListView) open(Tab.INFO).findViewById(R.id.fragment_info_listView);
        // The remaining pages sort by Sequence: Map (1), Plan (2), About (3). These are rows 0, 1
        // and 2 below.
        Idle.until(() -> list.getCount() == 3);
        list.performItemClick(null, 0, 0);
        assertEquals(VenuesActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals("https://api.example/plan.png", shadowOf(tabs).getNextStartedActivity().getStringExtra(TouchImageActivity.BUNDLE_IMAGE_URL));
        list.performItemClick(null, 2, 2);
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), web.getComponent().getClassName());
        // The language code is inserted before the .html extension of the page's URL.
        assertEquals("https://www.congress.example/About_en.html", web.getStringExtra(HtmlActivity.BUNDLE_PAGE_URL));
    }

    @Test
    public void pagesWithoutRecordsShowTheContactPageTheirNumberOrTheirTitle() {
        // Nothing is served, so Nurse and Invitation show only placeholder text, and Contact loads
        // a fixed page.
        tabs = controller.setup().get();
        assertEquals("2", ((TextView) open(Tab.NURSE).findViewById(R.id.fragment_placeholder_textView)).getText().toString());
        assertEquals("Invitation", ((TextView) open(Tab.INVITATION).findViewById(R.id.fragment_placeholder_textView)).getText().toString());
        WebView web = (WebView) open(Tab.CONTACT).findViewById(R.id.fragment_contact_webView);
        assertEquals("https://api.example/clients/global/congress/Content/iletisim.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Taps the tab of that page on the tab strip and gives the page's view. */
    private View open(Tab tab) {
        ((ViewGroup) ((ViewGroup) tabs.findViewById(R.id.activityMain_slidingTabLayout_tabs)).getChildAt(0)).getChildAt(tab.getPosition()).performClick();
        // The click has already switched the pager, so the page returned here is the active one.
        return page(tab);
    }

    private View page(Tab tab) {
        // FragmentPagerAdapter tags each fragment as "android:switcher:<pager id>:<position>".
        // This finds a page's fragment even when it is not the active page.
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activityMain_viewPager_viewPager + ":" + tab.getPosition()).getView();
    }

    private StickyListHeadersListView sessions(Tab tab) {
        // Sessions and My Agenda use the same fragment layout, so one list id serves both.
        return (StickyListHeadersListView) open(tab).findViewById(R.id.fragment_sessions_listView);
    }

    private static String ids(StickyListHeadersListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Joins the KP_Index of each row with single spaces, for example "early noon late".
            ids.append(i > 0 ? " " : "").append(((KPSession) list.getItemAtPosition(i)).KP_Index);
        }
        return ids.toString();
    }

    /** Taps a row and gives the KP_Index of the session handed to the detail screen. */
    private String tapSession(StickyListHeadersListView list, int row) throws Exception {
        // StickyListHeadersListView wraps a plain ListView, and the item click is sent to that
        // inner list.
        list.getWrappedList().performItemClick(null, row, row);
        Intent detail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), detail.getComponent().getClassName());
        return new JSONObject(detail.getStringExtra(SessionDetailActivity.BUNDLE_SESSION)).getString("KP_Index");
    }

    /** Serves these records (single-quoted JSON) for the record class. */
    private static void put(String recordClass, String... records) {
        // Every single quote becomes a double quote, so record values cannot contain an
        // apostrophe.
        StubService.put(recordClass, ("[" + String.join(",", records) + "]").replace('\'', '"'));
    }

    private static String rec(String id, int updated, String fields) {
        // SearchTokens is the id, so searches match ids. UpdatedAt varies so that notification
        // order can be checked, and CreatedAt stays fixed at 1.
        return "{" + fields + ",'KP_Index':'" + id + "','SearchTokens':'" + id + "','CreatedAt':1,'UpdatedAt':" + updated + "}";
    }

    private static String session(String id, int day, String start) {
        // Day is a base time in milliseconds plus whole days of 86400000 ms, so days 1 and 2 are
        // exactly one day apart. The L suffix keeps the product in long. Each session carries one
        // subsession, "s".
        return rec(id, 1, "'Title':{'en':'" + id + "'},'Day':" + (1793966400000L + day * 86400000L) + ",'TimeStart':'" + start
                + "','TimeEnd':'23:00','Subsessions':[" + rec("s", 1, "'Title':{'en':'s'},'TimeStart':'9','TimeEnd':'10'") + "]");
    }

    private static String note(String id, String target, int updated) {
        // Target is a comma-separated list of platforms, for example "iOS,Android".
        return rec(id, updated, "'Title':{'en':'" + id + "'},'Body':{'en':'b'},'Target':'" + target + "'");
    }

    private static String info(String title, int sequence, String destination) {
        // Every page has the same Asset URL. The ***IMAGE*** page hands that URL to the image
        // screen.
        return rec(title, 1, "'Title':{'en':'" + title + "'},'Sequence':" + sequence + ",'Destination':'" + destination
                + "','Asset':'https://api.example/plan.png'");
    }
}
