/*
 * Shows the user's personal agenda in a sticky-header list: the sessions whose KP_Index is in a
 * saved string set, sorted by day, time, hall, title and detail. Each onResume loads sessions
 * twice, first from a JSON cache in SharedPreferences and then from a remote endpoint through
 * Volley, and a remote answer that parses replaces the cache. mFetchState tracks progress through
 * these two loads; prepareData and reloadListView advance it. mList holds the full agenda and
 * mFilteredList holds what the adapter shows. A broadcast with the search field's state and text
 * either restores the full list or runs SearchTask to filter it.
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
import android.widget.Toast;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AgendaActivity extends SingleInstanceActionBarActivity {

    /**
     * Full sorted agenda. prepareData replaces it as a whole, and SearchTask reads it on a
     * background thread.
     */
    private ArrayList<KPSession> mList;
    /**
     * Rows given to the adapter: either a copy of mList or a search result list.
     */
    private ArrayList<KPSession> mFilteredList;

    // Fetch progress tracker.
    private ArkConstants.FetchState mFetchState;

    // Components.
    private TextView mSearchResults;
    private StickyListHeadersListView mGrid;
    private AVLoadingIndicatorView mLoadingIndicator;

    // Adapter.
    private SessionsAdapter mAdapter;
    /**
     * The most recent search, kept so that a newer query or a list reload can cancel it.
     */
    private AsyncTask mSearchTask;

    // Receivers and listeners.
    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        // Both extras must be present, since both are dereferenced. Only non-empty text starts a
        // background filter; the other two cases reload the full list at once.
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentCond = intent.getStringExtra(BUNDLE_SEARCH_COND);
            String textToSearch = intent.getStringExtra(BUNDLE_SEARCH_TEXT);
            boolean searchVisible = currentCond.equals(COND_VISIBLE);
            boolean textEntered = textToSearch.length() > 0;

            if (!searchVisible) {
                // Search is inactive.
                mSearchResults.setVisibility(View.GONE);
                reloadListView(null);
            } else if (!textEntered) {
                // Search is active but yet to be used.
                mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
                mSearchResults.setVisibility(View.VISIBLE);
                reloadListView(null);
            } else {
                // A cancelled AsyncTask skips onPostExecute, so cancelling the previous task keeps
                // an older, slower query from overwriting this one's result.
                if (mSearchTask != null) {
                    mSearchTask.cancel(true);
                }

                mSearchTask = new SearchTask().execute(textToSearch);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Positions index mFilteredList, so they match the rows the adapter currently shows. Only
        // a session with at least one subsession or moderator opens the detail screen, and it is
        // passed as a JSON string. Any exception is printed and the tap is ignored.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                KPSession obj = mFilteredList.get(position);

                if (obj != null && ((obj.Subsessions.size() >= 1) || (obj.Moderators.size() >= 1))) {
                    Intent intent = new Intent(AgendaActivity.this, SessionDetailActivity.class);
                    intent.putExtra(SessionDetailActivity.BUNDLE_SESSION, KPSession.jsonFromSession(obj).toString());
                    startActivity(intent);
                }

            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    };

    // Lifecycle methods.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);
        setPageTitle(getString(R.string.Agenda));
        deactivateSearch();

        mSearchResults = (TextView) findViewById(R.id.activity_sessions_searchResultsView);
        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_sessions_avi);
        mList = new ArrayList<>();
        // The two fields alias each other only until fetchData gives them separate lists. This
        // matters because reloadListView clears mFilteredList, which would empty mList too if they
        // were still the same object.
        mFilteredList = mList;
        mAdapter = new SessionsAdapter(this, mList);
        mGrid = (StickyListHeadersListView) findViewById(R.id.activity_sessions_listView);
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before fetching and unregistered in onPause, so search
        // broadcasts are handled only while the screen is in the foreground. Every return to the
        // screen reloads the agenda.
        LocalBroadcastManager.getInstance(this).registerReceiver(textWatcherReceiver, new IntentFilter(TEXTWATCHER_INTENT));
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing returns the search UI to its closed state, so a resumed screen starts with the
        // full list and no result line.
        deactivateSearch();
        hideBusy();
        mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
        mSearchResults.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(textWatcherReceiver);
    }

    // Private methods.

    private void fetchData() {
        revealBusy();

        // Fresh list objects drop any earlier search result and keep mList and mFilteredList
        // separate.
        mList = new ArrayList<>();
        mFilteredList = new ArrayList<>();

        // Load from vault.
        mFetchState = ArkConstants.FetchState.FETCHING_VAULT;
        // The cached copy is shown at once, before the network answers. A cache that doesn't parse
        // reaches prepareData as null and sets FAILED_VAULT, while the busy indicator stays up for
        // the remote load.
        prepareData(fetchVault());

        // Fetch from remote.
        RequestQueue queue = getRequestQueue();
        String url = "https://service.example/fetch.php";

        // Volley delivers both callbacks on the main thread, so they can update views and call
        // prepareData directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray fetchedObjs = null;

                        try {
                            // Text that isn't a JSON array leaves fetchedObjs null, which
                            // prepareData then handles the same way as a network error.
                            fetchedObjs = new JSONArray(response);
                        } catch (JSONException e) {
                            // Nothing to do about it.
                        }

                        // Prepare the title list. Only an answer that parses replaces the vault.
                        if (fetchedObjs != null) {
                            commitVault(response);
                        }
                        prepareData(fetchedObjs);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Log the failure and record it as a failed remote load.
                Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                // From FETCHED_VAULT or FAILED_VAULT this moves to FAILED_REMOTE and hides the
                // indicator. The list keeps whatever the cache produced.
                prepareData(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The GET carries two headers, a secret and the class name KPSession.
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", "YOUR_SECRET");
                params.put("class", "KPSession");
                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Turns a JSON array of sessions into the displayed agenda, or records a failed load when
     * given null. A worked path: FETCHING_VAULT with null becomes FAILED_VAULT, and a later remote
     * null from FAILED_VAULT becomes FAILED_REMOTE and hides the indicator. Any other state, such
     * as FETCHED_REMOTE, falls to FETCH_UNKNOWN.
     */
    private void prepareData(JSONArray jsons) {
        if (jsons == null) {
            // Failed fetch.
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
            }
        } else {
            // Successfully fetched this time.
            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            // The set holds the KP_Index values the user chose. Null means nothing was saved,
            // which shows the empty-agenda toast and reloads from the current mList.
            Set<String> set = prefs.getStringSet("com.evnedex.globaltourism.TKD1610.PersistencyKeyAgenda", null);

            if (set == null) {
                Toast.makeText(this, R.string.AgendaEmpty, Toast.LENGTH_SHORT).show();
                reloadListView(null);
            } else {
                ArrayList<KPSession> listTemp = new ArrayList<>();

                for (int i = 0; i < jsons.length(); i++) {
                    JSONObject json = null;

                    try {
                        // An element that isn't an object is passed on as null. Only non-null
                        // sessions whose KP_Index is in the set are kept.
                        json = jsons.getJSONObject(i);
                    } catch (JSONException e) {
                    }

                    KPSession session = KPSession.sessionFromJson(json);

                    if (session != null && set.contains(session.KP_Index)) {
                        listTemp.add(session);
                    }
                }

                // A saved set that matches no session is handled like an empty agenda.
                if (listTemp.size() < 1) {
                    Toast.makeText(this, R.string.AgendaEmpty, Toast.LENGTH_SHORT).show();
                    reloadListView(null);
                } else {
                    // At PRIMARY strength, a Turkish collator compares base letters only, so
                    // differences in case and accents don't change the order.
                    final Collator coll = Collator.getInstance(DateUtility.localeTR);
                    coll.setStrength(Collator.PRIMARY);

                    // Then sort it.
                    Collections.sort(listTemp, new Comparator<KPSession>() {
                        @Override
                        public int compare(KPSession lhs, KPSession rhs) {
                            int c = 0;

                            // Compare date day.
                            if (c == 0) {
                                c = lhs.Day.compareTo(rhs.Day);
                            }

                            // Compare time starts.
                            if (c == 0) {
                                c = coll.compare(lhs.TimeStart, rhs.TimeStart);
                            }

                            // Compare time ends.
                            if (c == 0) {
                                c = coll.compare(lhs.TimeEnd, rhs.TimeEnd);
                            }

                            // Compare hall.
                            if (c == 0) {
                                c = coll.compare(lhs.hallProxy, rhs.hallProxy);
                            }

                            // Compare title.
                            if (c == 0) {
                                c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                            }

                            // Compare detail.
                            if (c == 0) {
                                c = coll.compare(lhs.detailProxy, rhs.detailProxy);
                            }

                            return c;
                        }
                    });

                    // mList is replaced only when at least one session matched. On the remote
                    // pass, an empty match therefore leaves the cached agenda in place.
                    mList = listTemp;
                    reloadListView(null);
                }
            }
        }
    }

    private void scrollToNow() {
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
                            // Find the index of the first session on the given day.
                            for (int i = 0; i < mList.size(); i++) {
                                KPSession obj = mList.get(i);
                                String date = DateUtility.dateFormat_YearDayMonth_Dashed.format(obj.Day);
                                if (date.equals(now)) {
                                    indexToScroll = i;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Scroll to current day.
                        if (indexToScroll > 0 && mGrid.getFirstVisiblePosition() == 0) {
                            mGrid.smoothScrollToPositionFromTop(indexToScroll, 32);
                        }
                    }
                }, 2400);
            }
        });
    }

    /**
     * Advances mFetchState on every call, search reloads included. FETCH_UNKNOWN or FETCHING_VAULT
     * goes to FETCHED_VAULT; FETCHED_VAULT, FAILED_VAULT or FETCHING_REMOTE goes to
     * FETCHED_REMOTE; anything else goes to FETCH_UNKNOWN. It then hides the indicator and cancels
     * any pending search, so that search cannot overwrite the list loaded here.
     */
    private void reloadListView(ArrayList<KPSession> dataToLoad) {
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

        hideBusy();
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        // A given list becomes mFilteredList directly. Null rebuilds mFilteredList as a copy of
        // mList, which relies on the two being separate objects.
        if (dataToLoad != null) {
            mFilteredList = dataToLoad;
        } else {
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }
        mAdapter.reloadData(mFilteredList);
    }

    /**
     * Reads the cached sessions JSON written by commitVault, and returns null when the stored text
     * doesn't parse as a JSON array.
     */
    private JSONArray fetchVault() {
        JSONArray objs = null;

        try {
            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            String vault = prefs.getString("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions", "");
            objs = new JSONArray(vault);
        } catch (JSONException e) {
            // Nothing to do very much.
        }

        return objs;
    }

    /**
     * Stores the raw response under the same key that fetchVault reads, and skips null or empty
     * text. The removal is committed synchronously before the new value is applied.
     */
    private void commitVault(final String json) {
        if (!StringUtils.isEmpty(json)) {
            try {
                SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions").commit();
                prefs.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeySessions", json).apply();
            } catch (Exception e) {
                Log.v("rnfTag", e.getLocalizedMessage());
            }
        }
    }

    /**
     * The visibility check keeps repeated calls from restarting the show animation while the
     * indicator is already visible. hideBusy mirrors this for hiding.
     */
    private void revealBusy() {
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

    // Inner classes.

    private class SearchTask extends AsyncTask<String, Void, ArrayList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and builds a new list of the sessions in mList whose
         * SearchTokens contain every word of the query. A null query gives an empty list.
         */
        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<KPSession> filteredList = new ArrayList<>();
            String input = params[0];

            if (input != null) {
                // Holding the reference means that a reassignment of mList during the loop doesn't
                // switch lists mid-iteration.
                ArrayList<KPSession> list = mList;
                for (int i = 0; i < list.size(); i++) {
                    KPSession obj = list.get(i);
                    if (obj != null && (findInTokens(input, obj.SearchTokens))) {
                        filteredList.add(obj);
                    }
                }
            }

            return filteredList;
        }

        /**
         * Runs only if the task wasn't cancelled. The result becomes mFilteredList, and the count
         * line shows its size: for example, 3 matches give 3 followed by the
         * FeedbackSearchResultCount text.
         */
        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);
            reloadListView(result);
            mSearchResults.setText((mFilteredList.size() + getString(R.string.FeedbackSearchResultCount)));
        }

        /**
         * Returns true only when every whitespace-separated word of the input occurs as a
         * substring of the tokens. Both are first lowercased in the Turkish locale, stripped of
         * accents and trimmed. For example, "Grand Hall" splits into grand and hall, so tokenCount
         * starts at 2; it drops to 0 when both appear, giving true, and stays at 1 when only one
         * appears, giving false.
         */
        private boolean findInTokens(String input, String searchTokens) {
            boolean found = false;

            try {
                String filter = StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR)));
                String[] filterArray = StringUtils.split(filter);
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));
                // Input of only spaces splits into no words, which leaves tokenCount at 0 and
                // matches every session.
                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        tokenCount--;
                    }
                }

                found = (tokenCount < 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return found;
        }
    }
}
