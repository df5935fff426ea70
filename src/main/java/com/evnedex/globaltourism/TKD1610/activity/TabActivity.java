/*
 * Hosts the app's main tabbed screen: a ViewPager filled by SectionsPagerAdapter with one fragment
 * per Tab value, linked to a SlidingTabLayout. When a page is selected, onPageChangeListener
 * records its index in activeFragment and activeTab and shows or hides the toolbar's search, map
 * and sponsor bars for that tab. The toolbar search box filters nothing itself. Its text, and its
 * show, hide and clear events, go out as local broadcasts under TEXTWATCHER_INTENT, tagged with
 * the active page index, for the fragments to act on. Back must be pressed twice to leave, and a
 * child result of DummyActivity.CLOSE_APP also closes the screen.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.fragment.AgendaFragment;
import com.evnedex.globaltourism.TKD1610.fragment.AttendeeFragment;
import com.evnedex.globaltourism.TKD1610.fragment.ContactFragment;
import com.evnedex.globaltourism.TKD1610.fragment.InfoFragment;
import com.evnedex.globaltourism.TKD1610.fragment.InvitationFragment;
import com.evnedex.globaltourism.TKD1610.fragment.NotificationsFragment;
import com.evnedex.globaltourism.TKD1610.fragment.PlaceHolderFragment;
import com.evnedex.globaltourism.TKD1610.fragment.SessionsFragment;
import com.evnedex.globaltourism.TKD1610.fragment.VenuesFragment;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility.Tab;
import com.evnedex.globaltourism.TKD1610.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

public class TabActivity extends SingleInstanceActionBarActivity {
    /**
     * Action of every local broadcast this screen sends. Each carries BUNDLE_ACTIVE_FRAGMENT plus
     * either BUNDLE_TEXT (the current query) or BUNDLE_SEARCH_COND (one of the COND_ values),
     * never both.
     */
    public static final String TEXTWATCHER_INTENT = "TEXTWATCHER_INTENT";

    public static final String BUNDLE_ACTIVE_FRAGMENT = "BUNDLE_ACTIVE_FRAGMENT";
    public static final String BUNDLE_SEARCH_COND = "BUNDLE_SEARCH_COND";
    public static final String BUNDLE_TEXT = "BUNDLE_TEXT";

    public static final String COND_SHOW = "COND_SHOW"; // open search
    public static final String COND_HIDE = "COND_HIDE"; // close the search bar
    public static final String COND_CLEAR = "COND_CLEAR"; // clear search query


    public Toolbar toolbar;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    private SlidingTabLayout slidingTabLayout_tabs;

    private EditText search;
    private ImageView drawableRight;
    private ImageView clear;
    /**
     * Outer search area, shown or hidden per tab by activateSearch and deactivateSearch;
     * searchContent inside it is the input row that the search icon toggles.
     */
    private RelativeLayout searchMainContent;
    private RelativeLayout searchContent;
    /**
     * True while the inner search row is open; only revealSearch sets it and only hideSearch
     * clears it, and the icon click reads it to decide which of the two to call.
     */
    private boolean searchActive;
    private List<Tab> tabList;
    private RelativeLayout sponsorBar;
    private RelativeLayout mapBar;
    /**
     * Index of the selected page, sent with every broadcast so receivers can tell which tab a
     * search event is meant for.
     */
    private int activeFragment;
    /**
     * Static copy of the same index, so it is shared by all instances of this class rather than
     * held per screen; onCreate resets it to 0.
     */
    public static int activeTab;

    private ImageView sponsorToggle;
    /**
     * Armed by the first back press and cleared in onResume.
     */
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar = getToolbar();

        // hide toolbar back button
        toolbar.findViewById(R.id.toolbar_left_back).setVisibility(View.GONE);

        searchMainContent = (RelativeLayout) toolbar.findViewById(R.id.toolbar_tabs_search);
        drawableRight = (ImageView) toolbar.findViewById(R.id.drawableRight);
        drawableRight.setOnClickListener(onClickListener);
        clear = (ImageView) toolbar.findViewById(R.id.clear);
        clear.setOnClickListener(onClickListener);
        searchContent = (RelativeLayout) toolbar.findViewById(R.id.searchContent);
        search= (EditText) toolbar.findViewById(R.id.search);
        search.addTextChangedListener(textWatcher);

        // Page 0 is shown first, and ViewPager does not report the initial page through
        // onPageSelected, so the index and the visible search area are set here by hand.
        activeFragment = 0;
        activeTab = 0;

        mapBar = (RelativeLayout) toolbar.findViewById(R.id.toolbar_tabs_map_bar);
        sponsorBar = (RelativeLayout) toolbar.findViewById(R.id.toolbar_tabs_sponsor_bar);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.toolbar_title));

        // Must run after searchMainContent is looked up above; the map and sponsor bars keep the
        // visibility the layout gives them until a page is selected.
        activateSearch();

        initializeUi();
    }

    private void initializeUi() {
        // Tab.values() fixes the page count and the page titles in enum declaration order; it must
        // be set before the adapter is attached, because getCount reads it.
        tabList = Arrays.asList(Tab.values());

        // Create the adapter that will return a fragment for each of the primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.activityMain_viewPager_viewPager);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Give the SlidingTabLayout the ViewPager once the ViewPager has its PagerAdapter set.
        slidingTabLayout_tabs = (SlidingTabLayout) findViewById(R.id.activityMain_slidingTabLayout_tabs);
        slidingTabLayout_tabs.setDistributeEvenly(true);
        // Every tab gets the same indicator colour whatever its position.
        slidingTabLayout_tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.onAir);
            }

        });
        slidingTabLayout_tabs.setOnPageChangeListener(onPageChangeListener);

        slidingTabLayout_tabs.setViewPager(mViewPager);


    }

    /**
     * show search bar
     */
    public void activateSearch() {
        searchMainContent.setVisibility(View.VISIBLE);
    }

    /**
     * hide search bar
     */
    public void deactivateSearch() {
        searchMainContent.setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
    }

    /**
     * show map bar
     */
    public void activateMapBar() {
        mapBar.setVisibility(View.VISIBLE);
    }


    /**
     * hide map bar
     */
    public void deactivateMapBar() {
        mapBar.setVisibility(View.GONE);
    }

    /**
     * show sponsorship bar
     */
    public void activateSponsorBar() {
        sponsorBar.setVisibility(View.VISIBLE);
    }

    /**
     * hide sponsorship bar
     */
    public void deactivateSponsorBar() {
        sponsorBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the search on pause empties the box and sends COND_HIDE for the current page, so
        // the user comes back to the screen with the search row closed.
        hideSearch();
    }

    /**
     * Switches the toolbar bars to match the selected tab
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int newTab) {
            // Runs before activeFragment is updated, so COND_HIDE, and any COND_CLEAR from
            // emptying the box, is tagged with the page being left rather than the new one.
            if (searchActive) {
                // hide the search bar just in case it was active
                hideSearch();
            }

            activeFragment = newTab;
            activeTab = newTab;

            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.toolbar_title));



            // Sessions, NURSE, Agenda and Attendee show the search area; Venues alone shows the
            // map bar; the sponsor bar is hidden on every listed tab. An index that matches none
            // of these checks leaves all three bars as they were.
            if (newTab == Tab.SESSIONS.getPosition()) {
                // Sessions
                activateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if(newTab == Tab.NURSE.getPosition()) {
                activateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.AGENDA.getPosition()) {
                // My Agenda
                activateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.ATTENDEE.getPosition()) {
                // Attendee
                activateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.NOTIFICATIONS.getPosition()) {
                // Notifications
                deactivateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.VENUES.getPosition()) {
                // Venue
                deactivateSearch();
                activateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.INVITATION.getPosition()) {
                // Invitation
                deactivateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.INFO.getPosition()) {
                // Info
                deactivateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            } else if (newTab == Tab.CONTACT.getPosition()) {
                // Contact
                deactivateSearch();
                deactivateMapBar();
                deactivateSponsorBar();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment yet for the position
            // and then keeps the result, so a branch is not re-run each time its page comes back
            // into view.
            if (position == Tab.SESSIONS.getPosition()) {
                return new SessionsFragment();
            } else if (position == Tab.AGENDA.getPosition()) {
                // My Agenda
                return new AgendaFragment();
            } else if (position == Tab.ATTENDEE.getPosition()) {
                // Attendee
                return new AttendeeFragment();
            } else if (position == Tab.NOTIFICATIONS.getPosition()) {
                // Notifications
                return new NotificationsFragment();
            } else if (position == Tab.VENUES.getPosition()) {
                // Venue
                return new VenuesFragment();
            } else if (position == Tab.INVITATION.getPosition()) {
                // Invitation
                return new InvitationFragment();
            } else if (position == Tab.INFO.getPosition()) {
                // Info
                return new InfoFragment();
            } else if (position == Tab.CONTACT.getPosition()) {
                // Contact
                return new ContactFragment();
            }
            // A position matching none of the Tab checks above gets a placeholder numbered from 1,
            // so for example index 5 becomes 6.
            return PlaceHolderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // One page per Tab constant, so the count and getPageTitle follow declaration order,
            // while getItem picks each fragment by comparing against the Tab's getPosition value.
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab strip labels each tab with this.
            return getString(tabList.get(position).getTitle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting here means a back press made before leaving the screen does not count toward
        // the exit once the user returns.
        backPressed = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child started for a result that returns CLOSE_APP closes this screen as well.
        if (resultCode == DummyActivity.CLOSE_APP) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the leave prompt and arms the flag; a second press finishes
        // the screen. Nothing resets the flag on a timer, only onResume.
        if (backPressed) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.AppLeaveConfirmation), Toast.LENGTH_SHORT).show();
            backPressed = true;
        }
    }


    /**
     * TextWatcher that toggles the clear button and broadcasts the search text
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {


            // send the text if there's something in the search bar, otherwise a clear condition
            if (s.toString().length() > 0) {
                if (clear.getVisibility() != View.VISIBLE) {
                    clear.setVisibility(View.VISIBLE);
                }
                // Each change sends the whole current text, not the edit: typing "ab" sends "a"
                // and then "ab", and deleting both characters sends "a" and then COND_CLEAR
                // instead of an empty string.
                Intent intent = new Intent(TEXTWATCHER_INTENT);
                intent.putExtra(BUNDLE_ACTIVE_FRAGMENT, activeFragment);
                intent.putExtra(BUNDLE_TEXT, s.toString());
                LocalBroadcastManager.getInstance(TabActivity.this).sendBroadcast(intent);

            } else {
                if (clear.getVisibility() != View.GONE) {
                    clear.setVisibility(View.GONE);
                }
                Intent intent = new Intent(TEXTWATCHER_INTENT);
                intent.putExtra(BUNDLE_ACTIVE_FRAGMENT, activeFragment);
                // An empty box is reported as a condition rather than as text, so this watcher
                // never sends BUNDLE_TEXT with an empty value.
                intent.putExtra(BUNDLE_SEARCH_COND, COND_CLEAR);
                LocalBroadcastManager.getInstance(TabActivity.this).sendBroadcast(intent);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * onclick listener for the search and clear drawables
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity with the fields, so the listener acts only on the two
            // views it was attached to in onCreate.
            if (v == drawableRight) {
                // One icon both opens and closes the row; hideSearch and revealSearch swap its
                // image each time.
                if (searchActive) {
                    hideSearch();
                } else {
                    revealSearch();
                }
            } else if (v == clear) {
                clearSearch();
            }
        }
    };

    /**
     * Hide search bar
     */
    public void hideSearch() {
        // Called from onPause, from a page change while the row is open, and from the icon, so the
        // views looked up in onCreate must already exist.
        drawableRight.setImageResource(R.drawable.icon_bar_search_reveal);
        searchContent.setVisibility(View.GONE);
        // Emptying the box fires textWatcher, so if it held text, receivers see COND_CLEAR before
        // the COND_HIDE sent below.
        search.setText("");
        searchActive = false;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

        Intent intent = new Intent(TEXTWATCHER_INTENT);
        intent.putExtra(BUNDLE_ACTIVE_FRAGMENT, activeFragment);
        intent.putExtra(BUNDLE_SEARCH_COND, COND_HIDE);
        LocalBroadcastManager.getInstance(TabActivity.this).sendBroadcast(intent);

    }

    /**
     * show search bar
     */
    private void revealSearch() {
        drawableRight.setImageResource(R.drawable.icon_bar_search_hide);
        searchContent.setVisibility(View.VISIBLE);
        searchActive = true;
        // Focus is requested first because showSoftInput opens the keyboard only for the view that
        // has focus.
        search.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);

        Intent intent = new Intent(TEXTWATCHER_INTENT);
        intent.putExtra(BUNDLE_ACTIVE_FRAGMENT, activeFragment);
        intent.putExtra(BUNDLE_SEARCH_COND, COND_SHOW);
        LocalBroadcastManager.getInstance(TabActivity.this).sendBroadcast(intent);

    }

    /**
     * clear the search bar
     */
    private void clearSearch() {
        // This fires textWatcher, which already sends COND_CLEAR when the box held text, so
        // receivers may get COND_CLEAR twice for one tap; the search row stays open.
        search.setText("");

        Intent intent = new Intent(TEXTWATCHER_INTENT);
        intent.putExtra(BUNDLE_ACTIVE_FRAGMENT, activeFragment);
        intent.putExtra(BUNDLE_SEARCH_COND, COND_CLEAR);
        LocalBroadcastManager.getInstance(TabActivity.this).sendBroadcast(intent);
    }
}
