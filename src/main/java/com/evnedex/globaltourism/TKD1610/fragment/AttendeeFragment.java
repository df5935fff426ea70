/*
 * Lists attendees sorted by last and first name, opens a detail screen on tap, and filters the
 * list by search text the tab activity broadcasts. Each resume registers the search receiver and
 * calls fetchRecords, whose vault copy and later service answer both reach onRecords and then
 * prepareData, which sorts the parsed attendees into listData. reloadListView puts listData, or a
 * search result, into filteredData, the list both the adapter and tap handling use. SearchTask
 * matches every query word against an attendee's tokens off the UI thread, and a new search or
 * reload cancels the one before.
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
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.activity.AttendeeDetailActivity;
import com.evnedex.globaltourism.TKD1610.activity.TabActivity;
import com.evnedex.globaltourism.TKD1610.adapter.AttendeeAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.evnedex.globaltourism.TKD1610.utility.TabUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class AttendeeFragment extends BaseFragment {

    private AttendeeAdapter adapter;
    /**
     * The rows shown and the list taps index into: a copy of listData, or the list a search
     * returned.
     */
    private ArrayList<KPAttendee> filteredData;
    /**
     * All attendees, sorted; replaced each time onRecords runs.
     */
    private ArrayList<KPAttendee> listData;
    private ListView listView;
    /**
     * Shows either the search instructions or the match count; hidden on pause and before opening
     * a detail screen.
     */
    private TextView searchResult;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_attendee, container, false);

        searchResult = (TextView) rootView.findViewById(R.id.fragment_attendee_searchResultsView);

        // list control
        listView =  (ListView) rootView.findViewById(R.id.fragment_attendee_listView);
        listView.setOnItemClickListener(onItemClickListener);
        // Starts empty; filled when the fetch reaches reloadListView.
        adapter = new AttendeeAdapter(getActivity(), new ArrayList<KPAttendee>());
        listView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Acts only on broadcasts for the attendee tab's position; show reveals the instructions, hide
     * also restores the full list, clear restores the list but keeps the label's visibility, and
     * any other condition searches BUNDLE_TEXT.
     */
    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int activeFragment = intent.getIntExtra(TabActivity.BUNDLE_ACTIVE_FRAGMENT, -1);
            if (activeFragment == TabUtility.Tab.ATTENDEE.getPosition()) {

                String condition = intent.getStringExtra(TabActivity.BUNDLE_SEARCH_COND);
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

                    // Cancelling first keeps a slower, older search from overwriting a newer
                    // result, since a cancelled AsyncTask does not run onPostExecute.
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

        // Paired with the unregister in onPause, so searches reach this list only while it is
        // resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(textWatcherReceiver, new IntentFilter(TabActivity.TEXTWATCHER_INTENT));

        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset so the next resume does not show a stale match count.
        searchResult.setText(getString(R.string.FeedbackSearchInstructions));
        searchResult.setVisibility(View.GONE);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(textWatcherReceiver);
    }

    /**
     * Shows the vault at once, then the service's answer, as AttendeeActivity does.
     */
    private void fetchData() {

        // Reset before fetching, since fetchRecords may deliver the vault's copy to onRecords
        // before this method returns.
        listData = new ArrayList<>();
        filteredData = new ArrayList<>();

        // Asks for the attendee record class and keeps the answer under the attendees vault key.
        fetchRecords("https://service.example/clients/TKD1610/Service/fetch.php", "YOUR_FETCH_SECRET", "KPAttendee", "com.evnedex.globaltourism.TKD1610.PersistencyKeyAttendees");
    }

    /**
     * Hands the attendees of a JSON array to prepareData.
     */
    @Override
    protected void onRecords(JSONArray jsons) {
        ArrayList<KPAttendee> attendees = new ArrayList<>();
        for (int i = 0; i < jsons.length(); i++) {
            // Elements for which attendeeFromJson gives null are dropped.
            KPAttendee attendee = KPAttendee.attendeeFromJson(jsons.optJSONObject(i));
            if (attendee != null) {
                attendees.add(attendee);
            }
        }
        prepareData(attendees);
    }

    /**
     * Sorts attendees in place and then adopts it as listData, so the caller's list is reordered.
     */
    private void prepareData(final ArrayList<KPAttendee> attendees) {

        ArrayList<KPAttendee> listTemp = attendees;

        Collator coll = Collator.getInstance(DateUtility.localeTR);
        // PRIMARY strength makes names that differ only in case or accents compare equal, so they
        // fall through to the first name.
        coll.setStrength(Collator.PRIMARY);

        // sort by last name, then first name
        Collections.sort(listTemp, new Comparator<KPAttendee>() {
            @Override
            public int compare(KPAttendee lhs, KPAttendee rhs) {
                // E.g. "Smith, Anna" and "SMITH, Bob": the last names tie at primary strength, the
                // first names decide, and Anna comes first.
                int c = coll.compare(lhs.NameLast, rhs.NameLast);
                if (c == 0) {
                    c = coll.compare(lhs.NameFirst, rhs.NameFirst);
                }
                return c;
            }
        });

        // Adopted without a size check, so an empty array from the service gives an empty list on
        // screen.
        listData = listTemp;
        reloadListView(null);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                // Row position maps straight into filteredData, the list the adapter shows; any
                // exception, such as a bad position, is printed and the tap ignored.
                KPAttendee attendee = filteredData.get(position);
                if (attendee != null) {

                    // Hides the search label before leaving, as onPause does.
                    searchResult.setText(getString(R.string.FeedbackSearchInstructions));
                    searchResult.setVisibility(View.GONE);

                    Intent intent = new Intent(getActivity(), AttendeeDetailActivity.class);
                    // The attendee is passed as JSON text built by jsonFromAttendee.
                    intent.putExtra(AttendeeDetailActivity.BUNDLE_ATTENDEE, KPAttendee.jsonFromAttendee(attendee).toString());
                    startActivity(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Cancels any running search, then shows dataToLoad, or with null a fresh copy of listData.
     */
    private void reloadListView(final ArrayList<KPAttendee> dataToLoad) {

        if (searchTask != null) {
            searchTask.cancel(true);
        }

        if (dataToLoad != null) {
            filteredData = dataToLoad;
        } else {
            // Clear and addAll keep filteredData a separate list, so clearing it never empties
            // listData.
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

            ArrayList<KPAttendee> filteredList = new ArrayList<>();

            // A null query yields an empty result, which shows as zero matches.
            String input = params[0];
            if (input != null) {
                // Runs off the UI thread on whatever list listData holds when the task starts; a
                // fetch that replaces listData meanwhile does not affect this run.
                ArrayList<KPAttendee> list = listData;
                for (int i = 0; i < list.size(); i++) {

                    KPAttendee attendee = list.get(i);
                    if (attendee != null) {

                        boolean found = findInTokens(input, attendee.SearchTokens);
                        if (found) {
                            filteredList.add(attendee);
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

            // E.g. 2 matches give "2" followed by the FeedbackSearchResultCount text.
            searchResult.setText(filteredData.size() + getString(R.string.FeedbackSearchResultCount));
        }

        /**
         * Lower-cases both strings in localeTR, strips accents, and splits the query on
         * whitespace; each word found in searchTokens lowers tokenCount, and a match needs it to
         * reach zero. For "ali ve" against "Ali Veli", both words are found and the result is
         * true; a blank query gives no words and true; any exception yields false.
         */
        private boolean findInTokens(String input, String searchTokens) {

            boolean found = false;

            try {
                // convert input into tokens...
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(searchTokens.toLowerCase(DateUtility.localeTR)));

                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    // A substring test, so "ve" matches "veli", and a repeated query word counts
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
                e.printStackTrace();
            }

            return found;
        }
    }
}
