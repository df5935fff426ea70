/*
 * Shows the sessions whose index is in the saved agenda set as a sorted list with sticky headers,
 * and filters that list by search text the tab activity broadcasts. Each resume registers for
 * those broadcasts and calls fetchRecords, which passes the vault's copy and then the service's
 * answer to onRecords. onRecords parses the sessions, pick keeps the agenda ones, and prepareData
 * sorts them into listData. reloadListView puts listData, or a search result, into filteredData,
 * the list the adapter shows and taps index into. A SearchTask matches query words off the UI
 * thread, and a new search or reload cancels the one before.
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
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.activity.SessionDetailActivity;
import com.evnedex.globaltourism.TKD1610.activity.TabActivity;
import com.evnedex.globaltourism.TKD1610.adapter.SessionsAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AgendaFragment extends BaseFragment {

    /**
     * Built in onCreateView with an empty list; reloadListView later hands it filteredData.
     */
    private SessionsAdapter adapter;
    /**
     * The rows on screen: either a copy of listData or the list a search returned; onItemClick
     * indexes into it by row position, so it must stay in the adapter's order.
     */
    private ArrayList<KPSession> filteredData;
    /**
     * The full, sorted agenda sessions; the search reads it and reloadListView(null) restores it.
     */
    private ArrayList<KPSession> listData;
    private StickyListHeadersListView listView;
    /**
     * Shows either the search instructions or, after a search, the match count; onPause hides it.
     */
    private TextView searchResult;

    private boolean agendaShown = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sessions, container, false);

        searchResult = (TextView) rootView.findViewById(R.id.fragment_sessions_searchResultsView);

        // list control
        listView = (StickyListHeadersListView) rootView.findViewById(R.id.fragment_sessions_listView);
        listView.setOnItemClickListener(onItemClickListener);
        // The adapter starts empty; rows appear only once the fetch started in onResume reaches
        // reloadListView.
        adapter = new SessionsAdapter(getActivity(), new ArrayList<KPSession>());
        listView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Acts only on broadcasts whose active-fragment extra equals this tab's position; a broadcast
     * without that extra reads as -1.
     */
    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int activeFragment = intent.getIntExtra(TabActivity.BUNDLE_ACTIVE_FRAGMENT, -1);
            if (activeFragment == tab().getPosition()) {

                String condition = intent.getStringExtra(TabActivity.BUNDLE_SEARCH_COND);
                // Show reveals the instructions, hide also restores the full list, clear restores
                // the list but leaves the label's visibility as it is, and any other condition is
                // a search for BUNDLE_TEXT.
                if (TabActivity.COND_SHOW.equals(condition)) {

                    searchResult.setText(getString(R.string.FeedbackSearchInstructions));
                    searchResult.setVisibility(View.VISIBLE);

                } else if (TabActivity.COND_HIDE.equals(condition)) {

                    searchResult.setText(getString(R.string.FeedbackSearchInstructions));
                    searchResult.setVisibility(View.GONE);
                    reloadListView(null);

                } else if (TabActivity.COND_CLEAR.equals(condition)) {

                    searchResult.setText(getString(R.string.FeedbackSearchInstructions));
                    reloadListView(null);

                } else {

                    // Cancelling the previous task first stops a slower, older search from
                    // overwriting a newer result, since a cancelled AsyncTask skips onPostExecute.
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

        // Registered here and removed in onPause, so search broadcasts reach the list only while
        // it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textWatcherReceiver, new IntentFilter(TabActivity.TEXTWATCHER_INTENT));

        // Refetches on every resume, so a changed agenda set in the preferences is applied when
        // the fragment comes back.
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset so the next resume does not start with a stale match count on screen.
        searchResult.setText(getString(R.string.FeedbackSearchInstructions));
        searchResult.setVisibility(View.GONE);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(textWatcherReceiver);
    }

    /**
     * Shows the vault at once, then the service's answer, as AgendaActivity does.
     */
    private void fetchData() {

        // Fresh empty lists come first because fetchRecords may call onRecords before it returns,
        // with the vault's copy; if pick then keeps none, this empty list is what shows.
        listData = new ArrayList<>();
        filteredData = new ArrayList<>();

        // The record class and vault key make fetchRecords ask for sessions and keep the answer
        // under the sessions key.
        fetchRecords(url(), "YOUR_SECRET", "KPSession", "com.evnedex.globaltourism.TKD1610.PersistencyKeySessions");
    }

    /**
     * Hands the sessions of a JSON array to prepareData.
     */
    @Override
    protected void onRecords(JSONArray jsons) {
        ArrayList<KPSession> entities = new ArrayList<>();
        for (int i = 0; i < jsons.length(); i++) {
            // Elements for which sessionFromJson gives null are skipped.
            KPSession entity = KPSession.sessionFromJson(jsons.optJSONObject(i));
            if (entity != null) {
                entities.add(entity);
            }
        }
        prepareData(entities);
    }

    /**
     * Shows the sessions that pick keeps, sorted by day, start, end, hall, title and detail; when
     * pick keeps none (null), the list stays as it was.
     */
    private void prepareData(final ArrayList<KPSession> entities) {

        // A null from pick leaves listData as it was: the empty list fetchData set, or the vault's
        // sessions when only the service's later answer keeps none; the toast can show twice, once
        // per call.
        ArrayList<KPSession> listTemp = pick(entities);
        if (listTemp != null) {
            final Collator coll = Collator.getInstance(DateUtility.localeTR);
            // PRIMARY strength ignores case and accent differences, so strings that differ only in
            // these compare equal and fall through to the next key.
            coll.setStrength(Collator.PRIMARY);

            Collections.sort(listTemp, new Comparator<KPSession>() {
                @Override
                public int compare(KPSession lhs, KPSession rhs) {
                    // Each tie moves to the next key; e.g. two sessions on the same Day starting
                    // at 09:00 and ending at 10:00 and 10:30 sort by end, the 10:00 one first.
                    int c = lhs.Day.compareTo(rhs.Day);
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

            listData = listTemp;
        }
        // Runs even when pick gives null, so the list is redrawn from whatever listData holds.
        reloadListView(null);
    }

    /**
     * Keeps the sessions whose KP_Index is in the saved agenda; none gives null and the AgendaEmpty
     * toast.
     */
    protected ArrayList<KPSession> pick(ArrayList<KPSession> entities) {

        // The list's context, since a late answer may come after the fragment has left its activity.
        Set<String> set = listView.getContext().getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE).getStringSet("com.evnedex.globaltourism.TKD1610.PersistencyKeyAgenda", null);

        // A missing set (null) keeps no session, the same as a saved agenda that matches nothing.
        ArrayList<KPSession> listTemp = new ArrayList<>();
        for (KPSession entity : entities) {
            // Membership is an exact string match of KP_Index against the saved set.
            if (set != null && set.contains(entity.KP_Index)) {
                listTemp.add(entity);
            }
        }

        if (listTemp.size() < 1) {
            Toast.makeText(listView.getContext(), R.string.AgendaEmpty, Toast.LENGTH_SHORT).show();
            return null;
        }
        return listTemp;
    }

    /**
     * The tab whose search broadcasts this list follows.
     */
    protected TabUtility.Tab tab() {
        return TabUtility.Tab.AGENDA;
    }

    /**
     * The service address the sessions come from, as AgendaActivity asks it.
     */
    protected String url() {
        return "https://service.example/fetch.php";
    }

    /**
     * A session opens its detail page only when it has at least one subsession; with zero, a tap
     * does nothing.
     */
    protected boolean opens(KPSession session) {
        return session.Subsessions.size() >= 1;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception in the tap, such as a position outside filteredData, is printed and
            // the tap ignored.
            try {

                KPSession session = filteredData.get(position);
                if (session != null) {

                    if (opens(session)) {
                        Intent intent = new Intent(getActivity(), SessionDetailActivity.class);
                        // The session is passed as JSON text built by jsonFromSession, not as an
                        // object reference.
                        intent.putExtra(SessionDetailActivity.BUNDLE_SESSION, KPSession.jsonFromSession(session).toString());
                        startActivity(intent);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Cancels any running search, then shows dataToLoad, or with null a copy of listData.
     */
    private void reloadListView(final ArrayList<KPSession> dataToLoad) {

        if (searchTask != null) {
            searchTask.cancel(true);
        }

        if (dataToLoad != null) {
            filteredData = dataToLoad;
        } else {
            // Clear and addAll keep filteredData a separate list from listData, so a later clear
            // here never empties the full list.
            filteredData.clear();
            filteredData.addAll(listData);
        }
        adapter.reloadData(filteredData);
    }

    /**
     * Holds the latest search so a new search or any reload can cancel it; null until the first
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
            ArrayList<KPSession> filteredList = new ArrayList<>();

            String input = params[0];
            if (input != null) {
                ArrayList<KPSession> list = listData;
                for (int i = 0; i < list.size(); i++) {

                    KPSession entity = list.get(i);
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

            // The count is read after the reload; e.g. 3 matches give "3" followed by the
            // FeedbackSearchResultCount text.
            searchResult.setText(filteredData.size() + getString(R.string.FeedbackSearchResultCount));
        }

        /**
         * Lower-cases both strings in localeTR, strips accents, splits the query on whitespace,
         * and needs every query word to occur in searchTokens. For "ana  konf" against "Ana
         * Konferans", both words are found, tokenCount drops from 2 to 0, and the result is true;
         * a query of only spaces gives no words and true; any exception yields false.
         */
        private boolean findInTokens(String input, String searchTokens) {

            boolean found = false;

            try {
                // convert input into tokens...
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));

                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    // A substring test, so a partial word such as "kon" matches, and a repeated
                    // query word counts each time.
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
}
