/*
 * Shows a sorted, searchable list of attendees loaded in two stages: a JSON cache in
 * SharedPreferences is shown first, then a remote Volley GET replaces it and, when the reply
 * parses, becomes the new cache. Each resume calls fetchData, which passes cache and remote
 * results through prepareData to reloadListView and into the adapter, while mFetchState records
 * which stage was last reached and decides when the busy indicator is hidden. Search input arrives
 * as local broadcasts; a SearchTask filters mList off the UI thread and hands its matches back
 * through reloadListView. onPause undoes what onResume set up.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.AttendeeAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeActivity extends SingleInstanceActionBarActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee);

        setPageTitle(getString(R.string.Speakers));
        deactivateSearch();

        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_attendee_avi);
        mSearchResults = (TextView) findViewById(R.id.activity_attendee_searchResultsView);
        mList = new ArrayList<>();
        // Until fetchData runs, the filtered and full lists are one and the same instance, and the
        // adapter is built on it.
        mFilteredList = mList;

        mAdapter = new AttendeeAdapter(this, mList);
        mGrid = (ListView)findViewById(R.id.activity_attendee_listView);
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so search broadcasts are
        // handled only while the screen is in the foreground; data is fetched again on every
        // resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(textWatcherReceiver, new IntentFilter(TEXTWATCHER_INTENT));
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the search UI and indicator so the screen reopens showing the full list with the
        // search hint hidden.
        deactivateSearch();

        hideBusy();
        mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
        mSearchResults.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(textWatcherReceiver);
    }

    // -------------------------------------------------------------------------------------------
    //
    // PRIVATE
    //
    // -------------------------------------------------------------------------------------------
    private AVLoadingIndicatorView mLoadingIndicator;

    private ListView mGrid;

    /**
     * Every parsed attendee in sorted order; replaced wholesale by prepareData rather than edited
     * in place.
     */
    private List<KPAttendee> mList;
    /**
     * The list last handed to the adapter, so click positions index into it; either a copy of
     * mList or a search result list.
     */
    private List<KPAttendee> mFilteredList;

    private AttendeeAdapter mAdapter;
    /**
     * Stage of the two-step load, advanced by prepareData on failure and by reloadListView on
     * success.
     */
    private ArkConstants.FetchState mFetchState;

    private TextView mSearchResults;

    /**
     * The running search, kept so a newer search or a list reload can cancel it before its results
     * land.
     */
    private AsyncTask mSearchTask;

    // -------------------------------------------------------------------------------------------
    // fetchData
    // -------------------------------------------------------------------------------------------
    private void fetchData() {
        // Fresh lists keep results from an earlier resume out of this load, and FETCHING_VAULT
        // makes the first prepareData call count as the cache stage.
        revealBusy();

        mList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mFetchState = ArkConstants.FetchState.FETCHING_VAULT;

        // The cached copy is shown at once, before the network reply, which may never arrive.
        JSONArray vault = fetchVault();
        prepareData(vault);

        RequestQueue queue = getRequestQueue();
        String url = "https://service.example/clients/TKD1610/Service/fetch.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray fetchedObjs = null;
                try {
                    fetchedObjs = new JSONArray(response);
                } catch (JSONException exception) {
                }

                // Only a response that parses is stored, so a bad reply keeps the last good cache.
                if (fetchedObjs != null) {
                    commitVault(response);
                }
                // A reply that fails to parse reaches prepareData as null and is handled like a
                // network error.
                prepareData(fetchedObjs);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                prepareData(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("secret", "YOUR_FETCH_SECRET");
                params.put("class", "KPAttendee");
                return params;
            }
        };

        queue.add(stringRequest);
    }

    // -------------------------------------------------------------------------------------------
    // prepareData
    // -------------------------------------------------------------------------------------------
    private void prepareData(JSONArray jsons) {
        // With no data, the stage decides the next one: a cache miss (FETCHING_VAULT to
        // FAILED_VAULT) leaves the indicator spinning because the remote reply is still pending,
        // while a remote failure after the cache stage (FETCHED_VAULT to FAILED_REMOTE) hides it,
        // since nothing more is coming.
        if ( jsons == null ) {
            switch ( mFetchState ) {
                case FETCH_UNKNOWN:
                case FETCHING_VAULT:
                    mFetchState = ArkConstants.FetchState.FAILED_VAULT;
                    break;

                case FETCHED_VAULT:
                case FAILED_VAULT:
                case FETCHING_REMOTE:
                    mFetchState = ArkConstants.FetchState.FAILED_REMOTE;
                    hideBusy();
                    break;

                case FETCHED_REMOTE:
                default:
                    mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
                    break;
            }
        }
        else {
            ArrayList<KPAttendee> listTemp = new ArrayList<>();
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json = null;
                try {
                    json = jsons.getJSONObject(i);
                } catch (JSONException exception) { }

                // If getJSONObject threw, json is still null here and is passed on anyway; only
                // entries for which attendeeFromJson returns an attendee are kept.
                KPAttendee attendee = KPAttendee.attendeeFromJson(json);
                if ( attendee != null ) {
                    listTemp.add(attendee);
                }
            }

            // Primary strength under the Turkish locale ignores differences the collator ranks
            // lower than base letters, such as letter case.
            final Collator coll = Collator.getInstance(DateUtility.localeTR);
            coll.setStrength(Collator.PRIMARY);

            // Orders by last name, then first name, then titleProxy; two attendees both named
            // Yilmaz are ordered by their first names.
            Collections.sort(listTemp, new Comparator<KPAttendee>() {
                @Override
                public int compare(KPAttendee lhs, KPAttendee rhs) {
                    int c = coll.compare(lhs.NameLast, rhs.NameLast);
                    if (c==0) {
                        c = coll.compare(lhs.NameFirst, rhs.NameFirst);
                    }
                    if (c==0) {
                        c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                    }
                    return c;
                }
            });

            mList = listTemp;
            // Passing null makes reloadListView show the whole new list rather than a search
            // result.
            reloadListView(null);
        }
    }

    private void scrollToNow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int indexToScroll = -1;
                        try {
                            String now = "2015-11-05";
                            for (int i = 0; i < mList.size(); i++) {
                                KPAttendee obj = mList.get(i);

                                String date = DateUtility.dateFormat_YearDayMonth_Dashed.format(obj.UpdatedAt);
                                if (date.equals(now)) {
                                    indexToScroll = i;
                                    break;
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}

                        if (indexToScroll > 0 && mGrid.getFirstVisiblePosition() == 0) {
                            mGrid.smoothScrollToPositionFromTop(indexToScroll, 32);
                        }

                    }
                }, 2400);
            }
        });
    }

    // -------------------------------------------------------------------------------------------
    //  reloadListView
    // -------------------------------------------------------------------------------------------
    private void reloadListView( ArrayList<KPAttendee> dataToLoad ) {
        // Success moves the stage forward: FETCHING_VAULT becomes FETCHED_VAULT after the cache is
        // shown, and FETCHED_VAULT or FAILED_VAULT becomes FETCHED_REMOTE after the remote list is
        // shown; a further call from FETCHED_REMOTE wraps to FETCH_UNKNOWN.
        switch ( mFetchState ) {
            case FETCH_UNKNOWN:
            case FETCHING_VAULT:
                mFetchState = ArkConstants.FetchState.FETCHED_VAULT;
                break;

            case FAILED_VAULT:
            case FETCHED_VAULT:
            case FETCHING_REMOTE:
                mFetchState = ArkConstants.FetchState.FETCHED_REMOTE;
                break;

            case FETCHED_REMOTE:
            default:
                mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
                break;
        }

        hideBusy();
        // Stops a pending search so its results, built from older data, do not replace the list
        // being shown now.
        if ( mSearchTask != null ) {
            mSearchTask.cancel(true);
        }

        if ( dataToLoad != null ) {
            mFilteredList = dataToLoad;
        }
        else {
            // Refills the current filtered list in place with all of mList, so that list ends up
            // as a copy of mList rather than mList itself.
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }

        // The adapter receives mFilteredList, which keeps click positions and visible rows in
        // step.
        mAdapter.reloadData(mFilteredList);
    }

    private JSONArray fetchVault() {
        JSONArray objs = null;
        try {
            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            String vault = prefs.getString("com.evnedex.globaltourism.TKD1610.PersistencyKeyAttendees", "");
            // Any cached text that is not a valid JSON array makes this return null, which
            // prepareData treats as a cache miss.
            objs = new JSONArray(vault);
        }
        catch (JSONException ex) { }

        return objs;
    }

    private void commitVault(String json) {
        // Only non-empty replies are stored; the old entry is removed with a synchronous commit
        // before the new one is written asynchronously with apply.
        if ( !StringUtils.isEmpty(json) ) {
            try {
                SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyAttendees").commit();
                prefs.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeyAttendees", json).apply();
            } catch (Exception e) {
                Log.v("rnfTag", e.getLocalizedMessage());
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // revealBusy
    // -------------------------------------------------------------------------------------------
    private void revealBusy() {
        // The visibility checks make repeated calls harmless, so the show and hide animations run
        // only when the state actually changes.
        if ( mLoadingIndicator != null && mLoadingIndicator.getVisibility() != View.VISIBLE ) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mLoadingIndicator.smoothToShow();
        }
    }

    // -------------------------------------------------------------------------------------------
    // hideBusy
    // -------------------------------------------------------------------------------------------
    private void hideBusy() {
        if ( mLoadingIndicator != null && mLoadingIndicator.getVisibility() != View.GONE ) {
            mLoadingIndicator.smoothToHide();
            mLoadingIndicator.setVisibility(View.GONE);
        }
    }

    //---------------------------------------------------------------------------------------------
    //
    // TEXTWATCHER RECEIVER
    //
    //---------------------------------------------------------------------------------------------
    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both extras are dereferenced straight away, so each broadcast must carry the
            // condition and the text.
            String currentCond = intent.getStringExtra(BUNDLE_SEARCH_COND);

            String textToSearch = intent.getStringExtra(BUNDLE_SEARCH_TEXT);

            boolean searchVisible = currentCond.equals(COND_VISIBLE);
            boolean textEntered = (textToSearch.length() > 0);

            // A hidden search field restores the full list; a visible field with no text restores
            // it and shows the instructions instead of a count.
            if ( !searchVisible ) {
                mSearchResults.setVisibility(View.GONE);
                reloadListView(null);
            }
            else {
                if ( !textEntered ) {
                    mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
                    mSearchResults.setVisibility(View.VISIBLE);
                    reloadListView(null);
                }
                else {
                    // Only the newest query runs; the previous task is cancelled before a new one
                    // starts.
                    if ( mSearchTask != null ) {
                        mSearchTask.cancel(true);
                    }

                    mSearchTask = new SearchTask().execute(textToSearch);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The position indexes mFilteredList, so it matches the row shown even while a
                // search is active.
                KPAttendee obj = mFilteredList.get(position);
                if ( obj != null ) {
                    Intent intent = new Intent(AttendeeActivity.this, AttendeeDetailActivity.class);
                    // The detail screen receives the attendee serialised back to a JSON string
                    // instead of the object itself.
                    intent.putExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE, KPAttendee.jsonFromAttendee(obj).toString());
                    startActivity(intent);
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * Filters mList in doInBackground and delivers the matches on the UI thread in onPostExecute.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<KPAttendee> filteredList = new ArrayList<>();

            String input = params[0];
            // A null query yields an empty result list, which empties the list on screen.
            if (input != null) {

                // This runs off the UI thread, while fetchData and prepareData may reassign mList,
                // so the loop reads the one list the field held when it started.
                List<KPAttendee> list = mList;
                for( int i = 0; i < list.size(); i++ ) {
                    KPAttendee obj = list.get(i);
                    if ( obj != null ) {
                        // An attendee is kept when every word of the query appears somewhere in
                        // its SearchTokens.
                        if ( findInTokens(input, obj.SearchTokens) ) {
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
            // The count is prefixed to a string resource; three matches give "3" followed by that
            // text.
            mSearchResults.setText(mFilteredList.size() + getString(R.string.FeedbackSearchResultCount));
        }

        private boolean findInTokens(String input, String searchTokens) {
            boolean found = false;
            try {
                // Remove Turkish Characters and extra space
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));

                // Counts down once per query word that is found; for query "Ali Veli" and tokens
                // "veli ali kaya" both words match, the count goes from 2 to 0, and the attendee
                // is kept. If only one matched, 1 would remain and it would be left out.
                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        tokenCount--;
                    }
                }

                // Whitespace-only input splits into no words, leaves the count at 0, and matches
                // every attendee; a null SearchTokens throws inside the try and counts as no
                // match.
                found = (tokenCount < 1);
            }
            catch (Exception e) { e.printStackTrace(); }

            return found;
        }
    }
}
