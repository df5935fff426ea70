/*
 * Shows the sessions in which one attendee, passed as JSON in the BUNDLE_ATTENDEE extra, moderates
 * or speaks. fetchData feeds the session list cached in SharedPreferences, then the reply of a
 * remote Volley request, into prepareData, which parses, sorts and stores them in mList.
 * reloadListView keeps only the attendee's sessions and hands them to the adapter with moderator
 * and speaker index lists. mFetchState moves from the cache phase to the remote phase and decides
 * when the busy indicator hides. While resumed, search text arrives as a local broadcast and a
 * SearchTask filters mList off the main thread before the same reload.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.evnedex.globaltourism.TKD1610.adapter.AttendeeDetailAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.factory.KPSubsession;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AttendeeDetailActivity extends SingleInstanceActionBarActivity {

    public static final String BUNDLE_ATTENDEE = "BUNDLE_ATTENDEE";

    /**
     * mList holds every parsed, sorted session from the latest source; mFilteredList holds what
     * the list shows and is what item positions index into.
     */
    private ArrayList<KPSession> mList;
    private ArrayList<KPSession> mFilteredList;

    private AVLoadingIndicatorView mLoadingIndicator;
    private StickyListHeadersListView mGrid;
    private AttendeeDetailAdapter mAdapter;
    private AsyncTask mSearchTask;
    /**
     * Tracks the cache-then-remote loading phase; prepareData and reloadListView make the
     * transitions.
     */
    private ArkConstants.FetchState mFetchState;
    private TextView mSearchResults;

    private KPAttendee mAttendee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_detail);

        // A malformed extra leaves attendeeJson null; whatever KPAttendee.attendeeFromJson returns
        // then decides the title, and a null attendee gets an empty title and no fetch here.
        JSONObject attendeeJson = null;
        try {
            String jsonString = getIntent().getExtras().getString(BUNDLE_ATTENDEE);
            attendeeJson = new JSONObject(jsonString);
        } catch (JSONException e) {
        }
        mAttendee = KPAttendee.attendeeFromJson(attendeeJson);

        String pageTitle = "";
        if (mAttendee != null) {
            pageTitle = mAttendee.nameProxy;
        }
        setPageTitle(pageTitle);

        deactivateSearch();
        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_attendee_detail_avi);
        mSearchResults = (TextView) findViewById(R.id.activity_attendee_detail_searchResultsView);
        mGrid = (StickyListHeadersListView) findViewById(R.id.activity_attendee_detail_listView);
        mGrid.setOnItemClickListener(onItemClickListener);
        // The adapter starts empty; reloadListView later supplies the sessions and the two index
        // lists.
        mAdapter = new AttendeeDetailAdapter(this, new ArrayList<KPSession>(), new ArrayList<String>(), new ArrayList<String>());
        mGrid.setAdapter(mAdapter);

        if (mAttendee != null) {
            fetchData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(textWatcherReceiver, new IntentFilter(TEXTWATCHER_INTENT));
        // Runs on every resume, including right after onCreate, so the cache and remote service
        // are read again each time the screen returns; with a null attendee the filter matches no
        // session.
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: search is closed, the hint text is reset and hidden, and the receiver
        // is unregistered so broadcasts aren't handled while paused.
        deactivateSearch();
        hideBusy();
        mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
        mSearchResults.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(textWatcherReceiver);
    }

    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentCond = intent.getStringExtra(BUNDLE_SEARCH_COND);
            String textToSearch = intent.getStringExtra(BUNDLE_SEARCH_TEXT);
            // Three cases: search closed shows the full attendee list, search open with no text
            // shows the instructions plus the full list, and any text cancels the running
            // SearchTask and starts a new one, so only the latest text's result reaches the list.
            boolean searchVisible = currentCond.equals(COND_VISIBLE);
            boolean textEntered = textToSearch.length() > 0;

            if (! searchVisible) {
                mSearchResults.setVisibility(View.GONE);
                reloadListView(null);
            } else if (! textEntered){
                mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
                mSearchResults.setVisibility(View.VISIBLE);
                reloadListView(null);
            } else {
                if (mSearchTask != null) {
                    mSearchTask.cancel(true);
                }
                mSearchTask = new SearchTask().execute(textToSearch);
            }
        }
    };

    private void fetchData() {
        revealBusy();
        // Fresh lists so results from an earlier load don't mix with this one.
        mList = new ArrayList();
        mFilteredList = new ArrayList();
        // The cache is read synchronously before the request is queued, so cached sessions show at
        // once; a missing or unparseable cache moves the state to FAILED_VAULT and keeps the
        // indicator spinning for the remote reply.
        mFetchState = ArkConstants.FetchState.FETCHING_VAULT;
        prepareData(fetchVault());

        RequestQueue queue = getRequestQueue();

        String url = "https://service.example/fetch.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray entities = null;
                        try {
                            entities = new JSONArray(response);
                        } catch (JSONException e) {
                        }
                        // Only a response that parses as a JSON array is cached, so a bad reply
                        // keeps the last good cache.
                        if (entities != null) {
                            commitVault(response);
                        }
                        prepareData(entities);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                // A network failure passes null, which from the cache phases ends in FAILED_REMOTE
                // and hides the indicator, leaving whatever the cache showed.
                prepareData(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sent as request headers: one named secret and one naming the class KPSession,
                // whose records the reply is parsed into.
                Map<String,String> params = new HashMap<String, String>();
                params.put("secret", "YOUR_SERVICE_SECRET");
                params.put("class", "KPSession");
                return params;
            }
        };
        // Volley delivers onResponse and onErrorResponse on the main thread after fetchData
        // returns, so the cache result is always handled first.
        queue.add(stringRequest);
    }

    private void prepareData(JSONArray jsons) {
        // Null means a source failed. From FETCH_UNKNOWN or FETCHING_VAULT it was the cache, so
        // the indicator stays on; from the later states it was the remote request, so loading
        // ends.
        if (jsons == null) {
            switch (mFetchState) {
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
                default:
                    mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
                    break;
            }
        } else {
            // Entries that aren't objects, or that sessionFromJson turns into null, are skipped,
            // so one bad record doesn't drop the rest.
            ArrayList<KPSession> listTemp = new ArrayList();
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject json = null;
                try {
                    json = jsons.getJSONObject(i);
                } catch (JSONException e) {
                }
                KPSession session = KPSession.sessionFromJson(json);

                if (session != null) {
                    listTemp.add(session);
                }
            }

            // PRIMARY strength compares only base letters, so text differing just in case or
            // accents counts as equal and falls through to the next key.
            final Collator coll = Collator.getInstance(DateUtility.localeTR);
            coll.setStrength(Collator.PRIMARY);
            // Orders by Day, then start time, end time, hall, title and detail; e.g. two sessions
            // on the same Day with the same TimeStart are ordered by TimeEnd, and only when that
            // also matches by hall.
            Collections.sort(listTemp, new Comparator<KPSession>() {
                @Override
                public int compare(KPSession lhs, KPSession rhs) {
                    final int eq = 0;
                    int c = 0;

                    c = lhs.Day.compareTo(rhs.Day);
                    if (c != eq) { return c; }

                    c = coll.compare(lhs.TimeStart, rhs.TimeStart);
                    if (c != eq) { return c; }

                    c = coll.compare(lhs.TimeEnd, rhs.TimeEnd);
                    if (c != eq) { return c; }

                    c = coll.compare(lhs.hallProxy, rhs.hallProxy);
                    if (c != eq) { return c; }

                    c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                    if (c != eq) { return c; }

                    c = coll.compare(lhs.detailProxy, rhs.detailProxy);
                    if (c != eq) { return c; }

                    return eq;
                }
            });

            mList = listTemp;
            reloadListView(null);
        }
    }

    private void reloadListView(ArrayList<KPSession> dataToLoad) {
        // Each call advances the phase: cache phases become FETCHED_VAULT, later ones
        // FETCHED_REMOTE, anything else resets to FETCH_UNKNOWN. Search reloads pass through here
        // too, so a search after FETCHED_REMOTE sets FETCH_UNKNOWN.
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
                break;
        }
        hideBusy();

        // A reload makes any running search result stale, so that task is cancelled.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }

        // A search result replaces the list; otherwise mFilteredList is refilled with every
        // session in mList before the attendee filter runs.
        if (dataToLoad != null) {
            mFilteredList = dataToLoad;
        } else {
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }

        // keep only sessions where the attendee moderates or speaks
        ArrayList<KPSession> filteredList = new ArrayList();
        ArrayList<String> moderatorIndexes = new ArrayList();
        ArrayList<String> roundtableIndexes = new ArrayList();

        // A session can land in both index lists: if the attendee moderates session A and speaks
        // in subsessions of A and B, moderatorIndexes is [A], roundtableIndexes is [A, B], and the
        // adapter gets A and B once each in sorted order.
        for (KPSession session : mFilteredList) {
            boolean foundModerator = false;
            boolean foundSpeaker = false;

            // Matching is by KP_Index; when the attendee failed to parse (null), no session
            // matches.
            for (KPAttendee moderator : session.Moderators) {
                if (mAttendee != null && moderator.KP_Index.equals(mAttendee.KP_Index)) {
                    foundModerator = true;
                    break;
                }
            }

            // The outer break stops at the first subsession with a match, since one speaking slot
            // is enough to include the session.
            for (KPSubsession subsession : session.Subsessions) {
                for (KPAttendee speaker : subsession.Speakers){
                    if (mAttendee != null && speaker.KP_Index.equals(mAttendee.KP_Index)) {
                        foundSpeaker = true;
                        break;
                    }
                }
                if (foundSpeaker) {
                    break;
                }
            }

            if (foundModerator) {
                moderatorIndexes.add(session.KP_Index);
            }

            if (foundSpeaker) {
                roundtableIndexes.add(session.KP_Index);
            }

            if (foundModerator || foundSpeaker) {
                filteredList.add(session);
            }
        }
        // From here on, list positions index this filtered list, which onItemClick relies on.
        mFilteredList = filteredList;

        mAdapter.reloadData(mFilteredList, moderatorIndexes, roundtableIndexes);
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            KPSession obj = null;
            try {
                // The position indexes mFilteredList, so it must follow the adapter's order; an
                // out-of-range position is caught and printed. The session travels as JSON text
                // rebuilt by KPSession.jsonFromSession.
                obj = mFilteredList.get(position);
                if (obj != null) {
                    if (obj.Subsessions.size() >= 1 || obj.Moderators.size() >= 1) {
                        Intent intent = new Intent(AttendeeDetailActivity.this, SessionDetailActivity.class);
                        intent.putExtra(SessionDetailActivity.BUNDLE_SESSION, KPSession.jsonFromSession(obj).toString());
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the last cached session JSON; a missing or unparseable value yields null, which
     * prepareData treats as a cache failure.
     */
    private JSONArray fetchVault() {
        JSONArray objs = null;
        try {
            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            String vault = prefs.getString("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions", "");
            objs = new JSONArray(vault);
        } catch (JSONException e) {
        }
        return objs;
    }

    private void commitVault(String json) {
        // Null or empty text is never stored; fetchVault reads the same preferences file and key.
        if (! StringUtils.isEmpty(json)) {
            try {
                final SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions").commit();
                prefs.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions", json).apply();

            } catch (Exception e) {
                Log.v("rnfTag", e.getLocalizedMessage());
            }
        }
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<KPSession> filteredList = new ArrayList();
            String input = params[0];

            if (input != null) {
                // The field is read once, so if prepareData replaces mList on the main thread
                // mid-loop, this loop keeps walking the list it started with.
                ArrayList<KPSession> list = mList;
                for (int i = 0; i < list.size(); i++) {
                    KPSession obj = list.get(i);
                    if (obj != null) {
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
            // The count is taken after reloadListView has narrowed the result to the attendee's
            // sessions, so it counts what is shown, not every match.
            mSearchResults.setText(mFilteredList.size() + getString(R.string.FeedbackSearchResultCount));
        }

        // true when every whitespace-separated word of the input occurs in the tokens
        private boolean findInTokens(String input, String searchTokens) {
            boolean found = false;
            try {
                // Both sides are lowercased with DateUtility.localeTR and stripped of accents; the
                // input is split on whitespace and each word counts once if it is a substring of
                // the tokens. Example: "Gala Kültür" against "kultur gala dinner" gives ["gala",
                // "kultur"], both found, tokenCount 0, true; "gal" would also match. Input of only
                // spaces yields no words and matches every session; null tokens throw, are caught
                // and give false.
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));

                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        tokenCount = tokenCount - 1;
                    }
                }
                found = tokenCount < 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return found;
        }
    }

    private void revealBusy() {
        // The visibility check keeps repeated calls from restarting the show animation; hideBusy
        // guards its hide the same way.
        if (mLoadingIndicator != null && mLoadingIndicator.getVisibility() != View.VISIBLE) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mLoadingIndicator.smoothToShow();
        }
    }

    private void hideBusy() {
        if (mLoadingIndicator != null && mLoadingIndicator.getVisibility() != View.GONE) {
            mLoadingIndicator.smoothToHide();
            mLoadingIndicator.setVisibility(View.GONE);
        }
    }
}
