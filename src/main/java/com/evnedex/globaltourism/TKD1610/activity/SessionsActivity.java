/*
 * Lists the event's sessions and lets the user filter them by search text and open one in
 * SessionDetailActivity. The list is filled first from a JSON copy kept in shared preferences,
 * then from a remote fetch. onResume registers the search-text receiver and calls fetchData, which
 * shows the stored copy at once and queues a Volley GET; a parsable response replaces both the
 * list and the stored copy. prepareData turns a JSONArray into sorted KPSession objects in mList
 * and advances mFetchState. reloadListView copies either mList or search results into
 * mFilteredList for the adapter. Searches run in SearchTask off the main thread, and an earlier
 * search is cancelled when a new search or reload starts; onPause resets the search UI and
 * unregisters the receiver.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.SessionsAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionsActivity extends SingleInstanceActionBarActivity {

    /**
     * All parsed sessions, sorted, from the latest successful parse of either the vault or the
     * remote reply.
     */
    private ArrayList<KPSession> mList;

    /**
     * The rows the adapter currently shows; click positions index into this list, not into mList.
     */
    private ArrayList<KPSession> mFilteredList;

    /**
     * Set once the first non-empty list is shown, so the jump to today's sessions happens at most
     * once per activity instance.
     */
    private Boolean mScrolledToNow;

    /**
     * Tracks loading progress: FETCHING_VAULT, then FETCHED_VAULT or FAILED_VAULT, then
     * FETCHED_REMOTE or FAILED_REMOTE once the network answers.
     */
    private ArkConstants.FetchState mFetchState;

    private StickyListHeadersListView mGrid;

    private SessionsAdapter mAdapter;

    private AsyncTask mSearchTask;

    private TextView mSearchResults;

    private AVLoadingIndicatorView mLoadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sessions);
        setPageTitle(getString(R.string.Program));
        deactivateSearch();

        mScrolledToNow = false;

        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_sessions_avi);
        mSearchResults = (TextView) findViewById(R.id.activity_sessions_searchResultsView);
        // mList is still null here; the adapter gets real rows later through reloadData.
        mAdapter = new SessionsAdapter(SessionsActivity.this, mList);
        mGrid = (StickyListHeadersListView) findViewById(R.id.activity_sessions_listView);
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);

    }

    @Override
    public void onResume() {

        super.onResume();

        // Activate Text Watcher Receiving
        LocalBroadcastManager.getInstance(this).registerReceiver(textWatcherReceiver, new IntentFilter(TEXTWATCHER_INTENT));

        // Fetch JSON Data
        fetchData();

    }

    @Override
    public void onPause() {

        super.onPause();

        // Deactivate Search
        deactivateSearch();

        // Hide Loading
        hideBusy();

        // Reset Search Feedback
        mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
        mSearchResults.setVisibility(View.GONE);

        // Deactivate Text Watcher Receiving
        LocalBroadcastManager.getInstance(this).unregisterReceiver(textWatcherReceiver);

    }

    private void fetchData() {

        // Look Busy
        revealBusy();

        // Initialize the list
        mList = new ArrayList<>();
        mFilteredList = new ArrayList<>();

        JSONArray fetch;

        mFetchState = ArkConstants.FetchState.FETCHING_VAULT;

        // 1. Populate the list with the vault and refresh the UI
        fetch = fetchVault();
        // On a first run nothing is stored, so fetchVault returns null and prepareData records
        // FAILED_VAULT without hiding the loading indicator; the indicator then stays up until the
        // remote answer arrives.
        prepareData(fetch);

        // 2. Run off in the background to fetch the latest data from the cloud
        RequestQueue queue = getRequestQueue();
        String url = "https://service.example/clients/app/Service/fetch.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        JSONArray fetch = null;
                        try {
                            fetch = new JSONArray(s);
                        } catch (JSONException e) {
                            // Leave the fetched data empty
                        }
                        // 2.a) Commit the remote data to the vault, if it parsed
                        if (fetch != null) {
                            // Only a reply that parses as a JSON array is stored, so a malformed
                            // reply leaves the earlier stored copy in place.
                            commitVault(s);
                        }
                        // 2.b) Prepare the fetched data to be the list of the UI
                        prepareData(fetch);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.v("rnfTag", String.valueOf(volleyError.getLocalizedMessage()));
                // A network error takes the same null path as an unparsable reply: the state
                // becomes FAILED_REMOTE, the loading indicator is hidden, and whatever the vault
                // showed stays on screen.
                prepareData(null);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", "YOUR_SECRET");
                params.put("class", "KPSession");
                return params;
            }
        };

        queue.add(stringRequest);

    }

    /**
     * A null array only advances mFetchState and leaves mList and the shown rows unchanged.
     * Otherwise the array's entries are parsed, sorted and shown through reloadListView.
     */
    private void prepareData(JSONArray jsons) {

        // Failed
        if (jsons==null) {

            // Bookkeep the fetch state
            switch (mFetchState) {
                case FETCH_UNKNOWN:
                case FETCHING_VAULT:
                    mFetchState = ArkConstants.FetchState.FAILED_VAULT;
                    break;
                case FETCHED_VAULT:
                case FAILED_VAULT:
                case FETCHING_REMOTE:
                    mFetchState = ArkConstants.FetchState.FAILED_REMOTE;
                    // Hide Loading
                    hideBusy();
                    break;
                default:
                    mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
            }

            return;
        } // Null jsons

        // Objects
        JSONObject json;
        KPSession session;

        // Temporary list
        ArrayList<KPSession> listTemp = new ArrayList<>();

        for (int i = 0; i < jsons.length(); i++) {
            // JSON
            json = null;
            try {
                // An entry that is not an object leaves json null; sessionFromJson is still called
                // with it, and a null result is dropped below.
                json = jsons.getJSONObject(i);
            } catch (JSONException e) {
                // Skip to parsing with an empty JSON
            }
            // Object
            session = KPSession.sessionFromJson(json);
            // Bookkeep
            if (session != null) {
                listTemp.add(session);
            }
        }

        // Sort the sessions
        final Collator coll = Collator.getInstance(DateUtility.localeTR);
        coll.setStrength(Collator.PRIMARY);
        // Orders sessions by Day, then by start time, end time, hall, title and detail, with the
        // text keys compared case-insensitively. Two sessions on the same day that both start at
        // "10:00" and end at "10:30" and "11:00" are listed in that order.
        Collections.sort(listTemp, new Comparator<KPSession>() {

            public int compare(KPSession lhs, KPSession rhs) {
                int c;
                c = lhs.Day.compareTo(rhs.Day);
                if (c == 0) {
                    c = coll.compare(lhs.TimeStart, rhs.TimeStart);
                }
                if (c == 0) {
                    c = coll.compare(lhs.TimeEnd, rhs.TimeEnd);
                }
                if (c == 0) {
                    c = coll.compare(lhs.hallProxy, rhs.hallProxy);
                }
                if (c == 0) {
                    c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                }
                if (c == 0) {
                    c = coll.compare(lhs.detailProxy, rhs.detailProxy);
                }
                return c;
            }
        });

        // Keep the parsed list
        mList = listTemp;

        // Reload the list with it
        reloadListView(null);

    }

    /**
     * Waits 600 ms on the UI thread, then looks in mList for the first session whose day formats
     * the same as today. The list scrolls there, 32 pixels below the top, only when that index is
     * past 0 and the list is still at its first row, so a user who has already scrolled is not
     * moved.
     */
    private void scrollToNow() {

        SessionsActivity.this.runOnUiThread(new Runnable() {

            public void run() {

                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {

                    public void run() {

                        // Scroll to the first session of today if there is one
                        KPSession obj;

                        int indexToScroll = -1;

                        try {

                            // Current time
                            String now = DateUtility.dateFormat_YearDayMonth_Dashed.format(new Date());

                            String date;

                            // mList is sorted by Day, so the first match is today's earliest
                            // session.
                            for (int i = 0; i < mList.size(); i++) {
                                obj = mList.get(i);
                                date = DateUtility.dateFormat_YearDayMonth_Dashed.format(obj.Day);
                                if (date.equals(now)) {
                                    indexToScroll = i;
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            // Swallow
                            e.printStackTrace();
                        }

                        // Finally scroll
                        if ((indexToScroll > 0) && (mGrid.getFirstVisiblePosition()==0)) {
                            mGrid.smoothScrollToPositionFromTop(indexToScroll, 32);
                        }

                    }

                }, 600);

            }

        });

    }

    /**
     * Called with null after a successful parse, which shows all of mList, or with a search result
     * list, which is shown as is. Each call also moves mFetchState on and hides the loading
     * indicator.
     */
    private void reloadListView(ArrayList<KPSession> dataToLoad) {

        // Bookkeep the fetch state
        switch (mFetchState) {
            case FETCH_UNKNOWN:
            case FETCHING_VAULT:
                mFetchState = ArkConstants.FetchState.FETCHED_VAULT;
                break;
            case FETCHED_VAULT:
            case FAILED_VAULT:
            case FETCHING_REMOTE:
                mFetchState = ArkConstants.FetchState.FETCHED_REMOTE;
                break;
            default:
                mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
        }

        // Hide Loading
        hideBusy();

        // Cancel any search task if there's one busy
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }

        // Reload the list
        if (dataToLoad != null) {
            // Search results replace the mFilteredList reference; the null case refills whatever
            // list mFilteredList currently holds, in place, from mList.
            mFilteredList = dataToLoad;
        } else {
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }

        // Notify the adapter to reload
        mAdapter.reloadData(mFilteredList);

        // Scroll to today results if presentable
        if (!mScrolledToNow) {
            if ((mFilteredList != null) && (mFilteredList.size()>0)) {
                mScrolledToNow = true;
                // Scroll to relevant content
                scrollToNow();
            }
        }

    }

    /**
     * Returns null when nothing is stored, because the empty default string fails to parse as a
     * JSON array, or when the stored text does not parse.
     */
    private JSONArray fetchVault() {

        // Objects
        JSONArray objs = null;

        try {
            // Access the stored sessions if they exist
            SharedPreferences sp = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            String value = sp.getString("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions", "");

            // Convert to Json Array safely
            objs = new JSONArray(value);

        } catch (JSONException e) {
            // Swallow
        }

        return objs;

    }

    /**
     * Null or empty text is not stored. The key is removed with commit before the new value is
     * written with apply.
     */
    private void commitVault(String value) {

        // Vault the data if safe
        if ((!StringUtils.isEmpty(value))) {
            try {
                // Access the stored sessions
                SharedPreferences sp = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                // Replace the stored sessions
                sp.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions").commit();
                sp.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions", value).apply();
            } catch (Exception e) {
                // Swallow
                Log.v("rnfTag",  e.getLocalizedMessage());
            }
        }

    }

    /**
     * Each broadcast carries whether the search bar is visible and its current text, and both
     * extras must be present. A hidden bar or empty text shows the full list again; otherwise a
     * new SearchTask replaces any running one.
     */
    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get Extra Data from Intent
            String currentCond = intent.getStringExtra(BUNDLE_SEARCH_COND);
            String textToSearch = intent.getStringExtra(BUNDLE_SEARCH_TEXT);
            boolean searchVisible = currentCond.equals(COND_VISIBLE);
            boolean textEntered = (textToSearch.length()>0);
            if (!searchVisible) { // Search is not active at all
                mSearchResults.setVisibility(View.GONE);
                reloadListView(null);
            } else { // Search is active
                if (!textEntered) { // Nothing to search for, reset to default
                    mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
                    mSearchResults.setVisibility(View.VISIBLE);
                    reloadListView(null);
                } else { // We have text to search
                    // Cancel previously running task if it exists
                    if (mSearchTask!=null) {
                        mSearchTask.cancel(true);
                    }
                    // Activate the search now
                    mSearchTask = new SearchTask().execute(textToSearch);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {

                // The chosen session is serialized with jsonFromSession and passed under
                // BUNDLE_SESSION, which SessionDetailActivity parses back.
                KPSession obj = mFilteredList.get(position);
                if (obj != null) {
                    // Navigate to detail
                    Intent intent = new Intent(SessionsActivity.this, SessionDetailActivity.class);
                    intent.putExtra(SessionDetailActivity.BUNDLE_SESSION, KPSession.jsonFromSession(obj).toString());
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reads mList from a background thread and returns the matching sessions in mList order;
     * onPostExecute shows them on the main thread.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {

            // Initialize a new array of results
            ArrayList<KPSession> filteredList = new ArrayList<>();

            // Fetch the tokens
            String input = params[0];

            // Session being checked
            KPSession obj;

            if (input != null) {
                ArrayList<KPSession> list = mList;
                for (int i=0; i < list.size(); i++) {
                    obj = list.get(i);
                    if (obj!=null) {
                        if (findInTokens(input, obj.SearchTokens)) {
                            filteredList.add(obj);
                        }
                    }
                }
            }

            return filteredList;

        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            reloadListView(result);
            // The text is the match count followed by the FeedbackSearchResultCount string, so
            // three matches give "3" and then that string.
            mSearchResults.setText(mFilteredList.size() + getString(R.string.FeedbackSearchResultCount));
        }

        /**
         * Lowercases with the Turkish locale, strips accents and splits the input on whitespace.
         * The input matches when every word occurs as a substring of the normalized tokens. For
         * input "Opening Hall", both "opening" and "hall" must occur. Input made only of spaces
         * yields no words, so it matches every session. Null tokens throw, the exception is
         * caught, and the result is false.
         */
        private boolean findInTokens(String input, String searchTokens) {

            boolean found = false;
            String[] filterArray;

            try {
                // Normalize input and tokens; every input word must be found
                filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input
                        .toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens
                        .toLowerCase(DateUtility.localeTR)));
                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        tokenCount--;
                    }
                }
                if (tokenCount < 1) {
                    found = true;
                } else {
                    found = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return found;

        }
    }

    /**
     * The visibility check keeps repeated calls from restarting the show animation; the null check
     * covers calls made before the view lookup.
     */
    private void revealBusy() {
        if (mLoadingIndicator!=null && (mLoadingIndicator.getVisibility()!= View.VISIBLE)) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mLoadingIndicator.smoothToShow();
        }
    }

    /**
     * Called from onPause and from several fetch paths, so it does nothing when the indicator is
     * already gone.
     */
    private void hideBusy() {
        if (mLoadingIndicator!=null && (mLoadingIndicator.getVisibility()!= View.GONE)) {
            mLoadingIndicator.smoothToHide();
            mLoadingIndicator.setVisibility(View.GONE);
        }
    }

}
