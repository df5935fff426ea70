/*
 * Lists bulletin type strings through BulletinTypesAdapter and opens BulletinsActivity, with no
 * extras, when a non-null row is tapped. prepareData replaces mList and refreshes through
 * reloadListView, which shows either a given list or a copy of mList. onResume calls fetchData
 * each time the screen returns, and the search field is hidden at creation.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.BulletinTypesAdapter;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BulletinTypesActivity extends SingleInstanceActionBarActivity {

    private ArrayList<String> mList;
    private ArrayList<String> mFilteredList;

    private ListView mGrid;
    private BulletinTypesAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletin_types);
        setPageTitle(getString(R.string.Bulletins));
        hideSearch();
        mList = new ArrayList();
        // Both fields start as the same list, which the adapter is built on. reloadListView's
        // clear-then-addAll copies mList only while mFilteredList is a different list; when both
        // name one list, the clear empties it before the copy. prepareData sets mList to its
        // argument, which separates them.
        mFilteredList = mList;
        mAdapter = new BulletinTypesAdapter(this, mFilteredList);
        mGrid = (ListView) findViewById(R.id.activity_bulletin_types_listView);
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void fetchData() {
    }

    private void prepareData(ArrayList<String> entities) {
        mList = entities;
        reloadListView(null);
    }

    private void scrollToNow() {
        BulletinTypesActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the delayed scroll runs on the UI thread 2400 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int indexToScroll = -1;
                        try {
                            int now = 0;
                            for (int i = 0; i < mList.size(); i++) {
                                if (mList.get(i) != null) {
                                }
                            }
                            indexToScroll = now - 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Scrolls only to a row past the first and only while the list still shows
                        // its first row, so a user who has already scrolled stays put; 32 is the
                        // pixel gap kept above the target row.
                        if (indexToScroll > 0 && mGrid.getFirstVisiblePosition() == 0) {
                            mGrid.smoothScrollToPositionFromTop(indexToScroll, 32);
                        }
                    }
                }, 2400);
            }
        });
    }

    private void reloadListView(ArrayList<String> dataToLoad) {
        if (dataToLoad != null) {
            // A search result replaces the shown list; otherwise the shown list is refilled from
            // mList, and the adapter gets whichever list results.
            mFilteredList = dataToLoad;
        } else {
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }
        mAdapter.reloadData(mFilteredList);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String bulletinType = null;
            try {
                // The position indexes mFilteredList, matching the adapter's data; an out-of-range
                // position is caught and printed.
                bulletinType = mFilteredList.get(position);
                if (bulletinType != null) {
                    Intent intent = new Intent(BulletinTypesActivity.this, BulletinsActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private class SearchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<String> filteredList = new ArrayList();
            String input = params[0];

            if (input != null) {
                for (int i = 0; i < mList.size(); i++) {
                    String entity = mList.get(i);
                    if (entity != null) {
                    }
                }
            }
            return filteredList;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            // onPostExecute runs on the main thread, so touching the list and adapter here is
            // allowed.
            super.onPostExecute(result);
            reloadListView(result);
        }

        // true when every whitespace-separated word of the input occurs in the tokens
        private boolean findInTokens(String input, List<String> searchTokens) {
            boolean found = false;
            try {
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(input.toLowerCase(DateUtility.localeTR))));
                // Same matching as the attendee search, but the token list is first joined with
                // single spaces. Input words contain no whitespace, so a word can't match across
                // two tokens: ["Gala", "Dinner"] becomes "gala dinner", where "gala" matches and
                // "ladi" does not. A null list makes the join null, which throws and yields false.
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(StringUtils.join(searchTokens, " ").toLowerCase(DateUtility.localeTR)));

                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        tokenCount = tokenCount - 1;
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
