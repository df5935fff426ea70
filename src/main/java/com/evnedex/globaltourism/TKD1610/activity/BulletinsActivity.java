/*
 * Shows the strings for one bulletin type in a ListView backed by BulletinsAdapter, titled from
 * the launching intent. onCreate reads the title and type and wires the list, and onResume calls
 * fetchData, which gives mList and mFilteredList fresh empty lists. FetchTask passes its result to
 * prepareData, which makes it the full list, and SearchTask passes its result to reloadListView,
 * which shows it as the filtered list. Both paths end in reloadListView, the one place that sets
 * what the adapter shows. SearchTask's background step reads mList.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.BulletinsAdapter;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BulletinsActivity extends SingleInstanceActionBarActivity {

    public static final String BUNDLE_BULLETIN_TYPE_TITLE = "BUNDLE_BULLETIN_TYPE_TITLE";

    public static final String BUNDLE_BULLETIN_TYPE = "BUNDLE_BULLETIN_TYPE";

    private String mBulletinTypeTitle;

    private String mBulletinType;

    /**
     * mList holds every loaded item and mFilteredList holds the items the adapter currently shows.
     */
    private ArrayList<String> mList;
    private ArrayList<String> mFilteredList;

    private BulletinsAdapter mAdapter;
    private ListView mGrid;

    private AsyncTask mFetchTask;

    private BroadcastReceiver textWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bulletins);

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        mBulletinTypeTitle = getIntent().getExtras().getString(BUNDLE_BULLETIN_TYPE_TITLE);
        mBulletinType = getIntent().getExtras().getString(BUNDLE_BULLETIN_TYPE);
        Log.v("rnfTag", mBulletinType);

        setPageTitle(mBulletinTypeTitle);
        hideSearch();

        mList = new ArrayList<>();
        // Both fields point at the same list here; fetchData, called from onResume, gives each its
        // own list before any reload.
        mFilteredList = mList;

        mAdapter = new BulletinsAdapter(this, mList);

        mGrid = (ListView) findViewById(R.id.activity_bulletins_listView);
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen resets both lists.
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onPostExecute runs on the UI thread, so prepareData can touch the adapter from there.
     */
    private class FetchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<String> filteredObjs = new ArrayList();

            ArrayList<String> objs = new ArrayList();

            return filteredObjs;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);

            prepareData(result);
        }
    }

    /**
     * Expects the filter text as the first execute() argument; calling execute() with no arguments
     * makes params[0] throw, and a null filter returns an empty list.
     */
    private class SearchTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            ArrayList<String> filteredList = new ArrayList();

            String filterText = params[0];
            if (filterText != null) {
                for (int x = 0; x < mList.size(); x++) {
                    String obj = mList.get(x);
                    if (obj != null) {
                    }
                }
            }

            return filteredList;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            super.onPostExecute(result);

            reloadListView(result);
        }

        /**
         * Matches when every whitespace-separated word of filter appears somewhere in the joined
         * tokens, in any order. For example, filter "ank kon" against ["Ankara", "Kongre"] gives
         * the words ["ank", "kon"] and the search string "ankara kongre"; both are found, so
         * tokenCount goes from 2 to 0 and the result is true, while "ank izm" leaves 1 and returns
         * false.
         */
        private boolean findInTokens(String filter, List<String> tokens) {
            boolean tokensFound = false;
            try {
                // Both sides are lowercased with the Turkish locale and stripped of accents the
                // same way, so "turk" matches the token "Türkiye". A blank filter splits into no
                // words, which leaves tokenCount at 0 and matches everything.
                String[] filterArray = StringUtils.split(StringUtils.trimToEmpty(StringUtils.stripAccents(filter.toLowerCase(DateUtility.localeTR))));
                String searchString = StringUtils.trimToEmpty(StringUtils.stripAccents(StringUtils.join(tokens, " ").toLowerCase(DateUtility.localeTR)));
                int tokenCount = filterArray.length;
                for (String filterString : filterArray) {
                    if (searchString.contains(filterString)) {
                        tokenCount--;
                    }
                }
                // Each filter word found lowers the count once, so the result is true only if none
                // are left unmatched; a word repeated in the filter is counted each time.
                tokensFound = (tokenCount < 1);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return tokensFound;
        }
    }

    /**
     * Replaces both lists but does not reload the adapter itself.
     */
    private void fetchData() {
        mList = new ArrayList();
        mFilteredList = new ArrayList();
    }

    private void prepareData(ArrayList<String> objs) {
        mList = objs;
        // Passing null makes reloadListView copy the new mList into mFilteredList.
        reloadListView(null);
    }

    /**
     * Waits 2400 ms on the main thread before trying to scroll. It scrolls only when indexToScroll
     * is above 0 and the list still shows its first row, so a list the user has already moved is
     * left alone; the target row lands 32 pixels below the top.
     */
    private void scrollToNow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created inside runOnUiThread, so the delayed runnable also runs on the main
                // thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int indexToScroll = -1;

                        try {
                            for (int i = 0; i < mList.size(); i++) {
                                String td = mList.get(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (indexToScroll > 0) {
                            if (mGrid.getFirstVisiblePosition() == 0) {
                                mGrid.smoothScrollToPositionFromTop(indexToScroll, 32);
                            }

                        }
                    }
                }, 2400);

            }
        });

    }

    /**
     * A non-null argument becomes the shown list as is; null refills the existing mFilteredList
     * from mList in place. Either way the adapter then gets mFilteredList.
     */
    private void reloadListView(ArrayList<String> filteredList) {
        if (filteredList != null) {
            mFilteredList = filteredList;
        } else {
            // This clears in place, so it relies on mFilteredList being a different list object
            // from mList, or mList would be emptied as well.
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }

        mAdapter.reloadData(mFilteredList);

    }

}
