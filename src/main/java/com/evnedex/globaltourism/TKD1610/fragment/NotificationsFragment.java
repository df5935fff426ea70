/*
 * Lists notifications sorted by update time and filters them by search text the tab activity
 * broadcasts, with a second broadcast that forces a refetch. Each resume registers both receivers
 * and calls fetchRecords, which hands the vault's copy and then the service's answer to onRecords.
 * onRecords parses the notifications, and prepareData sorts a copy of them into listData.
 * reloadListView puts listData, or a search result, into filteredData for the adapter, and
 * SearchTask matches query words off the UI thread, each new search or reload cancelling the one
 * before.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.activity.TabActivity;
import com.evnedex.globaltourism.TKD1610.adapter.NotificationsAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPNotification;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class NotificationsFragment extends BaseFragment {

    /**
     * Boolean extra that must be true for refreshReceiver to refetch.
     */
    public static final String BUNDLE_REFRESH = "BUNDLE_REFRESH";
    /**
     * Action of the broadcast refreshReceiver listens for while the fragment is resumed.
     */
    public static final String NOTIFICATION_INTENT = "NOTIFICATION_INTENT";

    private NotificationsAdapter adapter;
    /**
     * What the adapter shows: a copy of listData or a search's result list.
     */
    private ArrayList<KPNotification> filteredData;
    /**
     * All notifications, sorted; the search and reloadListView(null) both read it.
     */
    private ArrayList<KPNotification> listData;
    private ListView listView;
    private TextView searchResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_notifications, container, false);

        searchResult = (TextView) rootView.findViewById(R.id.activity_notifications_searchResultsView);

        // list control
        listView = (ListView) rootView.findViewById(R.id.activity_notifications_listView);
        // Starts empty; rows appear once the fetch reaches reloadListView.
        adapter = new NotificationsAdapter(getActivity(), new ArrayList<KPNotification>());
        listView.setAdapter(adapter);

        return rootView;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra, or with false, is ignored.
            boolean refresh = intent.getBooleanExtra(BUNDLE_REFRESH, false);
            if (refresh) {
                fetchData();
            }
        }
    };

    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int activeFragment = intent.getIntExtra(TabActivity.BUNDLE_ACTIVE_FRAGMENT, -1);
            // Only broadcasts for the notifications tab's position are handled; show reveals the
            // label, hide also restores the full list, clear restores it but keeps the label's
            // visibility, and anything else searches BUNDLE_TEXT.
            if (activeFragment == TabUtility.Tab.NOTIFICATIONS.getPosition()) {

                String condition = intent.getStringExtra(TabActivity.BUNDLE_SEARCH_COND);
                if (TabActivity.COND_SHOW.equals(condition)) {

                    // This list labels its search view with the FeedbackSearchResults text in
                    // every state.
                    searchResult.setText(getString(R.string.FeedbackSearchResults));
                    searchResult.setVisibility(View.VISIBLE);

                } else if (TabActivity.COND_HIDE.equals(condition)) {

                    searchResult.setText(getString(R.string.FeedbackSearchResults));
                    searchResult.setVisibility(View.GONE);
                    reloadListView(null);

                } else if (TabActivity.COND_CLEAR.equals(condition)) {

                    searchResult.setText(getString(R.string.FeedbackSearchResults));
                    reloadListView(null);

                } else {

                    // Cancelling first keeps an older, slower search from overwriting a newer one,
                    // since a cancelled AsyncTask skips onPostExecute.
                    if (searchTask != null) {
                        searchTask.cancel(true);
                    }
                    searchTask = new SearchTask().execute(intent.getStringExtra(TabActivity.BUNDLE_TEXT));
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textWatcherReceiver, new IntentFilter(TabActivity.TEXTWATCHER_INTENT));
        // Both receivers are removed in onPause, so refreshes and searches arrive only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(NOTIFICATION_INTENT));

        // Refetches on every resume as well as on a refresh broadcast.
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();

        searchResult.setText(getString(R.string.FeedbackSearchResults));
        searchResult.setVisibility(View.GONE);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(textWatcherReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Shows the vault at once, then the service's answer, as NotificationsActivity does.
     */
    private void fetchData() {

        // Reset before fetching, since fetchRecords may hand the vault's copy to onRecords before
        // it returns.
        listData = new ArrayList<>();
        filteredData = new ArrayList<>();

        // Asks for the notification record class and keeps the answer under the notifications
        // vault key.
        fetchRecords("https://api.example/clients/GlobalTourism/TKD1610/Service/fetch.php", "YOUR_CLIENT_SECRET", "KPNotification", "com.evnedex.globaltourism.TKD1610.PersistencyKeyNotifications");
    }

    /**
     * Hands the notifications of a JSON array to prepareData.
     */
    @Override
    protected void onRecords(JSONArray jsons) {
        ArrayList<KPNotification> entities = new ArrayList<>();
        for (int i = 0; i < jsons.length(); i++) {
            // Elements for which notificationFromJson gives null are dropped.
            KPNotification entity = KPNotification.notificationFromJson(jsons.optJSONObject(i));
            if (entity != null) {
                entities.add(entity);
            }
        }
        prepareData(entities);
    }

    private void prepareData(final ArrayList<KPNotification> entities) {

        // A new list, so sorting never reorders the caller's entities.
        ArrayList<KPNotification> listTemp = new ArrayList<>();

        // prepare data
        for (KPNotification entity : entities) {
            listTemp.add(entity);
        }

        Collator coll = Collator.getInstance(DateUtility.localeTR);
        // PRIMARY strength ignores case and accent differences, so such strings tie and fall
        // through to the next key.
        coll.setStrength(Collator.PRIMARY);

        // Oldest update first, then creation, title and body, as NotificationsActivity sorts.
        Collections.sort(listTemp, new Comparator<KPNotification>() {
            @Override
            public int compare(KPNotification lhs, KPNotification rhs) {
                // The two times compare by their own natural order, and only text keys use the
                // collator; e.g. equal times with titles "news" and "News" tie, so the bodies
                // decide.
                int c = lhs.UpdatedAt.compareTo(rhs.UpdatedAt);
                if (c == 0) {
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

        listData = listTemp;
        // Adopted without a size check, so an empty answer clears the list on screen.
        reloadListView(null);
    }

    /**
     * Cancels any running search, then shows dataToLoad, or with null a fresh copy of listData.
     */
    private void reloadListView(final ArrayList<KPNotification> dataToLoad) {

        if (searchTask != null) {
            searchTask.cancel(true);
        }

        if (dataToLoad != null) {
            filteredData = dataToLoad;
        } else {
            // Clear and addAll keep filteredData separate from listData, so clearing it never
            // empties the full list.
            filteredData.clear();
            filteredData.addAll(listData);
        }
        adapter.reloadData(filteredData);
    }

    /**
     * The latest search, kept so a new search or a reload can cancel it; null until the first
     * search.
     */
    private AsyncTask searchTask;
    private class SearchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {

            // Runs off the UI thread and reads the list listData holds when it starts; a null
            // input yields an empty result.
            ArrayList<KPNotification> filteredList = new ArrayList<>();

            String input = params[0];
            if (input != null) {
                ArrayList<KPNotification> list = listData;
                for (int i = 0; i < list.size(); i++) {

                    KPNotification entity = list.get(i);
                    if (entity != null) {

                        boolean found = findInTokens(input, entity.SearchTokens);
                        if (found) {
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

            // E.g. 4 matches give "4" followed by the FeedbackSearchResultCount text.
            searchResult.setText(filteredData.size() + getString(R.string.FeedbackSearchResultCount));
        }

        /**
         * Every query word must occur in searchTokens, and a blank query matches.
         */
        private boolean findInTokens(String input, String searchTokens) {

            boolean found = false;

            try {
                // convert input into tokens...
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));

                // Starts at the number of query words and drops by one per word found; e.g. "sale
                // today" against "Sale ends today" goes from 2 to 0, so it matches.
                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    // A substring test, so "to" matches "today", and a repeated query word counts
                    // each time.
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
                // An exception, e.g. from null searchTokens, is printed and leaves found false.
                e.printStackTrace();
            }

            return found;
        }
    }
}
