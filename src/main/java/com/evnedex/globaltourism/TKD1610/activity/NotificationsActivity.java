/*
 * Lists notifications. It first shows a copy cached in shared preferences, then the list fetched
 * with Volley from the remote service, and it filters the list by text from the shared search
 * field. fetchData runs on every resume and on a refresh broadcast. Both the cache and the remote
 * reply go through prepareData, which parses and sorts them into mList, while mFetchState records
 * the stage so the busy indicator hides at the right point. Search text arrives as local
 * broadcasts, received only between onResume and onPause. Each search runs in a SearchTask that
 * builds the shown list from mList.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.NotificationsAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPNotification;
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

public class NotificationsActivity extends SingleInstanceActionBarActivity {

    /**
     * A NOTIFICATION_INTENT broadcast with BUNDLE_REFRESH set to true makes a resumed screen fetch
     * again; a missing or false extra does nothing.
     */
    public static final String BUNDLE_REFRESH = "BUNDLE_REFRESH";
    public static final String NOTIFICATION_INTENT = "NOTIFICATION_INTENT";

    private ListView mGrid;
    /**
     * mList is the full sorted set; mFilteredList is what the adapter shows, either a copy of
     * mList or a search result.
     */
    private ArrayList<KPNotification> mList;
    private ArrayList<KPNotification> mFilteredList;
    private NotificationsAdapter mAdapter;
    private AVLoadingIndicatorView mLoadingIndicator;
    private AsyncTask mSearchTask;
    private TextView mSearchResults;
    /**
     * Stage of the current fetch; prepareData and reloadListView both advance it and read it to
     * tell a cached result from a remote one.
     */
    private ArkConstants.FetchState mFetchState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setPageTitle(getString(R.string.Notifications));
        deactivateSearch();
        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_notifications_avi);
        mSearchResults = (TextView)findViewById(R.id.activity_notifications_searchResultsView);
        mAdapter = new NotificationsAdapter(this, new ArrayList<KPNotification>());
        mGrid = (ListView)(findViewById(R.id.activity_notifications_listView));
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers live only from here until onPause, so broadcasts sent while paused are missed;
        // every return to the screen fetches again.
        LocalBroadcastManager.getInstance(this).registerReceiver(textWatcherReceiver, new IntentFilter(TEXTWATCHER_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(NOTIFICATION_INTENT));
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
        deactivateSearch();
        hideBusy();
        // Pausing resets the search state: search turned off, indicator hidden, and the count text
        // restored to its default and hidden.
        mSearchResults.setText(getString(R.string.FeedbackSearchResults));
        mSearchResults.setVisibility(View.GONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(textWatcherReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    // Shows the cached notifications first, then replaces them with the remote ones.
    private void fetchData(){
        revealBusy();
        // Both lists are replaced with empty ones, so a search started before data arrives finds
        // nothing.
        mList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mFetchState = ArkConstants.FetchState.FETCHING_VAULT;
        JSONArray saved = fetchVault();
        // With a good cache the state goes FETCHING_VAULT to FETCHED_VAULT here, and the remote
        // reply then moves it to FETCHED_REMOTE. With no usable cache it becomes FAILED_VAULT and
        // the indicator stays up until the reply.
        prepareData(saved);
        // The screen's one request queue, kept from fetch to fetch.
        RequestQueue queue = getRequestQueue();
        String url ="https://api.example/clients/GlobalTourism/TKD1610/Service/fetch.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that fails to parse leaves jsons null, so prepareData treats it
                        // like a failed remote fetch.
                        JSONArray jsons = null;
                        try {
                            jsons = new JSONArray(response);
                        } catch (JSONException e) {
                        }
                        // Only a response that parses as a JSON array is cached, so a bad one
                        // keeps the last good cache.
                        if (jsons != null) {
                            commitVault(response);
                        }
                        prepareData(jsons);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                // On a network failure after FETCHED_VAULT or FAILED_VAULT, this records
                // FAILED_REMOTE and hides the indicator, keeping whatever list is already shown.
                prepareData(null);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", "YOUR_CLIENT_SECRET");
                params.put("class", "KPNotification");
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void prepareData(JSONArray jsons){
        // A null array marks a failed stage: a failed cache read only sets FAILED_VAULT and leaves
        // the indicator running, while a failure at a later stage sets FAILED_REMOTE and hides it.
        if(jsons == null) {
            switch (this.mFetchState){
                case FETCH_UNKNOWN:
                case FETCHING_VAULT:
                    this.mFetchState = ArkConstants.FetchState.FAILED_VAULT;
                    break;
                case FETCHED_VAULT:
                case FAILED_VAULT:
                case FETCHING_REMOTE:
                    this.mFetchState = ArkConstants.FetchState.FAILED_REMOTE;
                    hideBusy();
                    break;
                default:
                    this.mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
                    break;
            }
        } else {
            ArrayList<KPNotification> listTemp = new ArrayList<>();
            for (int i = 0; i < jsons.length(); i++) {
                // An element that is not an object leaves json null; any entry for which
                // notificationFromJson returns null is dropped.
                JSONObject json = null;
                try {
                    json = jsons.getJSONObject(i);
                } catch (JSONException e) {
                }
                KPNotification entity = KPNotification.notificationFromJson(json);
                if (entity != null)
                    listTemp.add(entity);
            }
            // The Turkish collator at PRIMARY strength compares base letters only, so titles or
            // bodies that differ only in case or accents count as equal.
            final Collator coll = Collator.getInstance(DateUtility.localeTR);
            coll.setStrength(Collator.PRIMARY);

            // Ascending order: oldest UpdatedAt first, then CreatedAt, title and body break ties;
            // entries equal on all four keep their relative order, since Collections.sort is
            // stable.
            Collections.sort(listTemp, new Comparator<KPNotification>() {
                @Override
                public int compare(KPNotification lhs, KPNotification rhs) {
                    int c = 0;
                    c = lhs.UpdatedAt.compareTo(rhs.UpdatedAt);
                    if(c == 0) {
                        c = lhs.CreatedAt.compareTo(rhs.CreatedAt);
                    }
                    if (c == 0) {
                        c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                    }
                    if (c == 0) {
                        c = coll.compare(lhs.bodyProxy, rhs.bodyProxy);
                    }
                    return c;
                }
            });

            // mList is replaced as a whole, and passing null shows it unfiltered.
            mList = listTemp;
            reloadListView(null);
        }
    }

    private void reloadListView(ArrayList<KPNotification> dataToLoad){
        // A first successful load counts as the cache and any later one as remote. Search reloads
        // also pass through here, so once the stage is FETCHED_REMOTE it moves on to FETCH_UNKNOWN
        // and then cycles.
        switch (this.mFetchState){
            case FETCH_UNKNOWN:
            case FETCHING_VAULT:
                this.mFetchState = ArkConstants.FetchState.FETCHED_VAULT;
                break;
            case FETCHED_VAULT:
            case FAILED_VAULT:
            case FETCHING_REMOTE:
                this.mFetchState = ArkConstants.FetchState.FETCHED_REMOTE;
                break;
            default:
                this.mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
                break;
        }
        hideBusy();
        // A pending search is cancelled so its onPostExecute does not run and replace the list
        // just loaded.
        if(mSearchTask != null){
            mSearchTask.cancel(true);
        }
        // A search result becomes mFilteredList itself; with null, the current mFilteredList is
        // refilled in place from mList.
        if(dataToLoad != null){
            mFilteredList = dataToLoad;
        } else {
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }
        mAdapter.reloadData(mFilteredList);
    }

    /**
     * Returns the cached array, or null when the stored text does not parse as a JSON array.
     */
    private JSONArray fetchVault(){
        JSONArray saved = null;
        try {
            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            String key = "com.evnedex.globaltourism.TKD1610.PersistencyKeyNotifications";
            String json = prefs.getString(key, "");
            saved = new JSONArray(json);
        } catch (JSONException e) {
        }
        return saved;
    }

    /**
     * Empty text is never stored. The key is removed synchronously with commit, then the new text
     * is written asynchronously with apply.
     */
    private void commitVault(String json){
        if(!StringUtils.isEmpty(json)) {
            try {
                SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyNotifications").commit();
                prefs.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeyNotifications", json).apply();
            } catch (Exception e) {
                Log.v("rnfTag", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Both helpers check visibility first, so repeated calls do not replay the show or hide
     * animation.
     */
    private void revealBusy() {
        if(mLoadingIndicator != null && mLoadingIndicator.getVisibility() != View.VISIBLE) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            mLoadingIndicator.smoothToShow();
        }
    }

    private void hideBusy() {
        if(mLoadingIndicator != null && mLoadingIndicator.getVisibility() != View.GONE) {
            mLoadingIndicator.smoothToHide();
            mLoadingIndicator.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean refreshInstruction = intent.getBooleanExtra(BUNDLE_REFRESH, false);
            if(refreshInstruction) {
                fetchData();
            }
        }
    };


    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must supply both extras, since they are used without null checks. Hidden
            // search shows the full list, and visible search with no text shows instructions over
            // the full list. Otherwise a new SearchTask replaces any running one.
            String currentCond = intent.getStringExtra(BUNDLE_SEARCH_COND);
            boolean searchVisible = currentCond.equals(COND_VISIBLE);
            boolean textEntered = false;
            String textToSearch = intent.getStringExtra(BUNDLE_SEARCH_TEXT);
            if(textToSearch.length() > 0) {
                textEntered = true;
            }
            if(!searchVisible) {
                mSearchResults.setVisibility(View.GONE);
                reloadListView(null);
            }
            else {
                if(!textEntered) {
                    mSearchResults.setText(getString(R.string.FeedbackSearchInstructions));
                    mSearchResults.setVisibility(View.VISIBLE);
                    reloadListView(null);
                }
                else {
                    if(mSearchTask != null) {
                        mSearchTask.cancel(true);
                    }
                    mSearchTask = new SearchTask().execute(textToSearch);
                }
            }
        }
    };

    private class SearchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<KPNotification> filteredList = new ArrayList<>();
            // Scans the whole mList and keeps each entry whose SearchTokens contain every input
            // word, in mList's sorted order.
            String input = params[0];
            if(input != null) {
                ArrayList<KPNotification> list = mList;
                for (int i = 0; i < list.size(); i++) {
                    KPNotification entity = list.get(i);
                    if (entity != null) {
                        if (this.findInTokens(input, entity.SearchTokens)) {
                            filteredList.add(entity);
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
            // The count is placed before the resource text, so 3 matches shows "3" followed by the
            // FeedbackSearchResultCount string.
            mSearchResults.setText(mFilteredList.size() + getString(R.string.FeedbackSearchResultCount));
        }

        // True when every word of the input occurs in the search tokens.
        private boolean findInTokens(String input, String searchTokens){
            boolean found = false;
            try {
                // Both sides are lowercased under Turkish rules and stripped of accents, so the
                // input "cafe" matches a token "Café".
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));
                // count starts at the number of words and drops once per word found. "gala dinner"
                // against "gala lunch" leaves 1, so there is no match, while input of only spaces
                // has no words and matches every entity. Words match as substrings, so "din"
                // matches "dinner".
                int count = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        count--;
                    }
                }
                if (count < 1) {
                    found = true;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return found;
        }
    }
}
