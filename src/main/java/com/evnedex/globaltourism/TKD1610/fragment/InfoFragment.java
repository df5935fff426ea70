/*
 * Lists the info pages in a tab and opens each page's target when tapped. onCreateView sets up the
 * list with an empty adapter, and each onResume calls fetchData, whose records reach onRecords to
 * be parsed, filtered, sorted and given to the adapter. listData is the state shared between
 * onRecords and the click listener, which reads the tapped row from it by position. A tap picks
 * the venues map, a full-screen image or a localized web page from the page's Destination.
 */
package com.evnedex.globaltourism.TKD1610.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.activity.HtmlActivity;
import com.evnedex.globaltourism.TKD1610.activity.TouchImageActivity;
import com.evnedex.globaltourism.TKD1610.activity.VenuesActivity;
import com.evnedex.globaltourism.TKD1610.adapter.CommonPagesAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPCommonPage;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Tab fragment listing the info pages, as CommonPagesActivity does: sorted by Sequence, and a tap
 * opens the map, the image or the web page the page points to.
 */
public class InfoFragment extends BaseFragment {

    private CommonPagesAdapter adapter;
    /**
     * Holds the pages in the order the adapter shows them, so it must always be replaced together
     * with the adapter's data.
     */
    private ArrayList<KPCommonPage> listData;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // list control
        listView = (ListView) rootView.findViewById(R.id.fragment_info_listView);
        listView.setOnItemClickListener(onItemClickListener);
        // Starts empty so the list is on screen before any records arrive.
        adapter = new CommonPagesAdapter(getActivity(), new ArrayList<KPCommonPage>());
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume means that returning to the tab reloads the pages.
        fetchData();
    }

    /**
     * Shows the vault at once, then the service's answer, as CommonPagesActivity does.
     */
    private void fetchData() {

        listData = new ArrayList<>();

        fetchRecords("https://tourapi.example/service/fetch.php", "SERVICE_SECRET_PLACEHOLDER", "KPCommonPage", "com.evnedex.globaltourism.TKD1610.PersistencyKeyCommonPages");
    }

    /**
     * Keeps the pages of a JSON array (pages titled "Boehringer" only for health providers),
     * sorted by Sequence, then title.
     */
    @Override
    protected void onRecords(JSONArray jsons) {
        ArrayList<KPCommonPage> listTemp = new ArrayList<>();
        for (int i = 0; i < jsons.length(); i++) {
            KPCommonPage commonPage = KPCommonPage.commonPageFromJson(jsons.optJSONObject(i));
            // Pages that fail to parse are dropped. A page whose title contains the word is kept
            // only when the health-provider flag is on; with the flag off, such a page is left
            // out.
            if (commonPage != null && (ArkConstants.mIsHealthProvider || !commonPage.titleProxy.contains("Boehringer"))) {
                listTemp.add(commonPage);
            }
        }

        final Collator coll = Collator.getInstance(DateUtility.localeTR);
        // PRIMARY strength ignores case, so "ankara" and "Ankara" tie, and the stable sort keeps
        // their JSON order.
        coll.setStrength(Collator.PRIMARY);

        Collections.sort(listTemp, new Comparator<KPCommonPage>() {
            @Override
            public int compare(KPCommonPage lhs, KPCommonPage rhs) {
                // Sequence decides first and the title only breaks ties; for example, a Sequence 1
                // page "Ulaşım" comes before a Sequence 2 page "Açılış".
                int c = lhs.Sequence.compareTo(rhs.Sequence);
                if (c == 0) {
                    c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                }
                return c;
            }
        });

        // listData and the adapter are swapped together so that a tapped position still matches
        // the row shown.
        listData = listTemp;
        adapter.reloadData(listData);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                KPCommonPage obj = listData.get(position);
                Intent intent = null;

                // Marker strings are checked before web addresses so they are never taken as URLs.
                if (obj.Destination.equals("***MAP***")) {
                    // The venues map needs Google Play services; without it a toast is shown.
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
                        intent = new Intent(getActivity(), VenuesActivity.class);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.ErrorGoogleServicesDisabled), Toast.LENGTH_LONG).show();
                    }
                } else if (obj.Destination.equals("***IMAGE***") && StringUtils.isNotBlank(obj.Asset)) {
                    intent = new Intent(getActivity(), TouchImageActivity.class);
                    intent.putExtra("BUNDLE_PAGE_TITLE", obj.titleProxy);
                    intent.putExtra("BUNDLE_IMAGE_URL", obj.Asset);
                } else if (obj.Destination.startsWith("http") || obj.Destination.startsWith("www")) {
                    intent = new Intent(getActivity(), HtmlActivity.class);
                    // Only Turkish and English page variants exist; other languages get English.
                    String localeString = Locale.getDefault().getLanguage();
                    if (!localeString.equals("tr")) {
                        localeString = "en";
                    }
                    intent.putExtra(HtmlActivity.BUNDLE_PAGE_TITLE, obj.titleProxy);
                    // The language goes before the .html suffix, so ".../page.html" on a German
                    // device becomes ".../page_en.html". replace acts on every ".html" in the
                    // address.
                    intent.putExtra(HtmlActivity.BUNDLE_PAGE_URL, obj.Destination.replace(".html", "_" + localeString + ".html"));
                }

                // A map tap without Play services, an image page without an asset, or any other
                // Destination leaves intent null, so nothing starts.
                if (intent != null) {
                    startActivity(intent);
                }

            } catch (Exception e) {
                // Any failure while opening a page is only logged, and the list stays as it is.
                e.printStackTrace();
            }
        }
    };
}
