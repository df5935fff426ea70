/*
 * Lists the speakers for a set of abstracts. onCreate sets the toolbar title, reads the abstract
 * IDs from the launching intent, and attaches an adapter over an empty list so the list view is
 * bound before any data arrives. fetchData resets listData. prepareData sorts the incoming
 * attendees, builds a new list, stores it in listData and hands it to the adapter through
 * reloadData.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.AbstractSpeakersAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AbstractSpeakersActivity extends SingleInstanceActionBarActivity {

    // List views and associated classes.
    private ListView listView;
    private AbstractSpeakersAdapter adapter;

    // Activity data.
    private ArrayList<KPAttendee> listData;

    // The list of abstract IDs.
    private ArrayList<String> abstractIDs;

    // Click listener.
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    // Bundle keys.
    public static final String BUNDLE_ABSTRACT_IDs = "BUNDLE_ABSTRACT_IDs";

    // Lifecycle methods.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_speakers);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Set the title.
        TextView title = (TextView) getToolbar().findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.PickSpeaker));

        // Fetch the incoming data.
        abstractIDs = getIntent().getExtras().getStringArrayList(BUNDLE_ABSTRACT_IDs);

        // Set up list view.
        listView = (ListView) findViewById(R.id.activity_abstract_speakers_listView);
        listView.setOnItemClickListener(onItemClickListener);
        // The adapter starts with its own empty list, and later data reaches it only through
        // reloadData.
        adapter = new AbstractSpeakersAdapter(this, new ArrayList<KPAttendee>());
        listView.setAdapter(adapter);

        // Without the extra no fetch happens and the list stays empty.
        if (abstractIDs != null) {
            fetchData();
        }
    }

    // Private methods.

    private void fetchData() {
        listData = new ArrayList<>();
        return;
    }

    private void prepareData(ArrayList<KPAttendee> entities) {
        // pageTemp is the same list object as entities, so the sort below reorders the caller's
        // list in place.
        ArrayList<KPAttendee> pageTemp = entities;
        ArrayList<KPAttendee> listTemp = new ArrayList<>();

        Collator.getInstance(DateUtility.localeTR).setStrength(Collator.PRIMARY);

        Collections.sort(pageTemp, new Comparator<KPAttendee>() {
            @Override
            public int compare(KPAttendee lhs, KPAttendee rhs) {
                return 0;
            }
        });

        for (int i = 0; i < pageTemp.size(); i++) {
        }

        // listData is replaced rather than mutated, and the adapter is reloaded with that same
        // list, so the field and the view show the same data.
        listData = listTemp;
        adapter.reloadData(listData);

    }

}
