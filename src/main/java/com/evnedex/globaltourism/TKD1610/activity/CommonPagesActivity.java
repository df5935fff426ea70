/*
 * Shows the info menu as a list of KPCommonPage records, drawn first from a JSON copy saved in
 * SharedPreferences and then from a remote service through Volley. fetchData shows the busy
 * indicator, renders the saved copy, and queues a GET whose parseable response is saved and
 * rendered again. prepareData parses, filters and sorts each array, and reloadListView advances
 * mFetchState and pushes mFilteredList to the adapter. mFetchState is the shared state that tells
 * prepareData whether a null array means a cache miss or a failed remote fetch. Tapping a row
 * picks the screen to open from the page's Destination.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.CommonPagesAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPCommonPage;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPagesActivity extends SingleInstanceActionBarActivity {

    private AVLoadingIndicatorView mLoadingIndicator;

    private ListView mGrid;

    private CommonPagesAdapter mAdapter;

    /**
     * This is the application context, used for the Play services check and for toasts.
     */
    private Context mContext;

    /**
     * After the saved-copy pass this holds FETCHED_VAULT or FAILED_VAULT, and after the network
     * pass it holds FETCHED_REMOTE or FAILED_REMOTE.
     */
    private ArkConstants.FetchState mFetchState;

    private ArrayList<KPCommonPage> mList;
    private ArrayList<KPCommonPage> mFilteredList;

    /**
     * position indexes mFilteredList, the list last handed to the adapter.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception, such as a page with a null Destination, is printed and the tap is
            // ignored.
            try{
                KPCommonPage commonPage = mFilteredList.get(position);

                if(commonPage != null){
                    Intent intent = null;

                    // The map screen opens only when Google Play services are available; otherwise
                    // a toast explains and no intent is built.
                    if(commonPage.Destination.equals("***MAP***")){
                        int gpServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                        if (gpServicesStatus == ConnectionResult.SUCCESS) {
                            intent = new Intent(CommonPagesActivity.this, VenuesActivity.class);
                        } else {
                            Toast.makeText(mContext, getString(R.string.ErrorGoogleServicesDisabled), Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(commonPage.Destination.equals("***IMAGE***") && StringUtils.isNotBlank(commonPage.Asset)){
                        intent = new Intent(CommonPagesActivity.this, TouchImageActivity.class);
                        intent.putExtra(TouchImageActivity.BUNDLE_PAGE_TITLE, commonPage.titleProxy);
                        intent.putExtra(TouchImageActivity.BUNDLE_IMAGE_URL, commonPage.Asset);
                    }
                    else if(commonPage.Destination.startsWith("http") || commonPage.Destination.startsWith("www")){
                        intent = new Intent(CommonPagesActivity.this, HtmlActivity.class);
                        // Only a Turkish device language keeps its code; every other language
                        // falls back to "en".
                        String localeString = Locale.getDefault().getLanguage();
                        if(!localeString.equals("tr")){ localeString = "en";}

                        // Inserts the language before each ".html", so "about.html" becomes
                        // "about_tr.html" or "about_en.html"; a destination without ".html" is
                        // left unchanged.
                        String destinationURL = commonPage.Destination.replace(".html", "_" + localeString + ".html");
                        intent.putExtra(HtmlActivity.BUNDLE_PAGE_TITLE, commonPage.titleProxy);
                        intent.putExtra(HtmlActivity.BUNDLE_PAGE_URL, destinationURL);
                    }

                    // Destinations that match none of the cases leave intent null, so nothing
                    // opens.
                    if(intent != null){
                        CommonPagesActivity.this.startActivity(intent);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        setContentView(R.layout.activity_common_pages);

        setPageTitle(getString(R.string.Info));
        hideSearch();

        mLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.activity_common_pages_avi);

        // The adapter starts empty and is filled when onResume calls fetchData.
        mAdapter = new CommonPagesAdapter(CommonPagesActivity.this, new ArrayList());
        mGrid = (ListView) findViewById(R.id.activity_common_pages_grid);
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads both the saved copy and the remote list.
        fetchData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The queued request can still answer after this and call prepareData.
        hideBusy();
    }

    private void fetchData(){
        revealBusy();

        // Two separate lists, so reloadListView can clear mFilteredList and refill it from mList
        // without emptying mList.
        mList = new ArrayList<>();
        mFilteredList = new ArrayList<>();

        // Show the cached copy first, then refresh from the service
        mFetchState = ArkConstants.FetchState.FETCHING_VAULT;
        // With nothing saved, this is null, prepareData moves the state to FAILED_VAULT, and the
        // busy indicator stays up while the request runs.
        JSONArray jsonVault = fetchVault();
        prepareData(jsonVault);

        RequestQueue queue = getRequestQueue();
        String url = "https://tourapi.example/service/fetch.php";
        // Volley delivers both listeners on the main thread, so they can update the list directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStr) {
                        JSONArray jsons = null;
                        // A bad response leaves jsons null and the cache as it was; prepareData
                        // then marks the remote fetch failed.
                        try{ jsons = new JSONArray(jsonStr);}catch(JSONException e){}
                        if (jsons != null) {
                            // Only a response that parses as a JSON array replaces the saved copy.
                            commitVault(jsonStr);
                        }
                        prepareData(jsons);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("rnfTag", String.valueOf(error.getLocalizedMessage()));
                // A network error is handled like an unparseable response: after a saved-copy pass
                // the state becomes FAILED_REMOTE and the indicator is hidden.
                prepareData(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("secret", "SERVICE_SECRET_PLACEHOLDER");
                params.put("class", "KPCommonPage");
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * A null array changes only mFetchState, depending on which pass produced it. For example,
     * with nothing saved, FETCHING_VAULT becomes FAILED_VAULT with the indicator still shown; a
     * later remote failure turns FAILED_VAULT into FAILED_REMOTE and hides it. A non-null array is
     * parsed, filtered and sorted into mList.
     */
    private void prepareData(JSONArray jsons){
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
                // Any state not listed, such as FETCHED_REMOTE, resets to FETCH_UNKNOWN.
                default:
                    mFetchState = ArkConstants.FetchState.FETCH_UNKNOWN;
                    break;
            }
        } else {
            ArrayList<KPCommonPage> listTemp = new ArrayList();
            for (int x = 0; x < jsons.length(); x++) {
                JSONObject json = null;
                // An element that isn't an object leaves json null, and any null page it yields is
                // dropped below.
                try{ json = jsons.getJSONObject(x);}catch (JSONException e){}
                KPCommonPage commonPage = KPCommonPage.commonPageFromJson(json);
                if (commonPage != null) {
                    // Unless the health-provider flag is set, pages whose title contains one fixed
                    // word are left out.
                    if(ArkConstants.mIsHealthProvider){
                        listTemp.add(commonPage);
                    }
                    else{
                        if(!commonPage.titleProxy.contains("Boehringer")){
                            listTemp.add(commonPage);
                        }
                    }
                }
            }


            // PRIMARY strength with the Turkish locale makes titles that differ only in letter
            // case compare equal.
            final Collator coll = Collator.getInstance(DateUtility.localeTR);
            coll.setStrength(Collator.PRIMARY);

            // Pages sort by Sequence first and by title only among equal Sequence values; two
            // pages with the same Sequence titled "b" and "A" end up with "A" first.
            Collections.sort(listTemp, new Comparator<KPCommonPage>() {
                @Override
                public int compare(KPCommonPage lhs, KPCommonPage rhs) {
                    int c = lhs.Sequence.compareTo(rhs.Sequence);
                    if(c == 0){
                        c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                    }
                    return c;
                }
            });

            mList = listTemp;
            reloadListView(null);
        }
    }

    /**
     * Every successful pass ends here and moves the state one step: the saved-copy pass turns
     * FETCHING_VAULT into FETCHED_VAULT, and the network pass turns FETCHED_VAULT or FAILED_VAULT
     * into FETCHED_REMOTE.
     */
    private void reloadListView(ArrayList<KPCommonPage> filteredList) {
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

        // A saved copy therefore hides the indicator before the network answers.
        hideBusy();

        if (filteredList != null) {
            mFilteredList = filteredList;
        } else {
            mFilteredList.clear();
            mFilteredList.addAll(mList);
        }

        mAdapter.reloadData(mFilteredList);
    }

    /**
     * When nothing is saved or the saved text isn't a JSON array, the JSONException leaves the
     * result null.
     */
    private JSONArray fetchVault() {
        JSONArray jsons = null;
        try {
            SharedPreferences pref = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            String vault = pref.getString("com.evnedex.globaltourism.TKD1610.PersistencyKeyCommonPages", "");
            jsons = new JSONArray(vault);

        } catch (JSONException e) {}

        return jsons;
    }

    /**
     * Empty strings are not saved. The old value is removed synchronously with commit(), then the
     * new one is written asynchronously with apply().
     */
    private void commitVault(String vaultString) {
        if (!StringUtils.isEmpty(vaultString)) {
            try {
                SharedPreferences pref = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
                pref.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyCommonPages").commit();
                pref.edit().putString("com.evnedex.globaltourism.TKD1610.PersistencyKeyCommonPages", vaultString).apply();
            } catch (Exception e) {
                Log.v("rnfTag", e.getLocalizedMessage());
            }
        }
    }

    /**
     * The visibility checks make repeated calls do nothing, so revealBusy and hideBusy can be
     * called from any pass.
     */
    private void revealBusy() {
        if (mLoadingIndicator != null) {
            if (mLoadingIndicator.getVisibility() != View.VISIBLE) {
                mLoadingIndicator.setVisibility(View.VISIBLE);
                mLoadingIndicator.smoothToShow();
            }
        }
    }

    private void hideBusy() {
        if (mLoadingIndicator != null) {
            if (mLoadingIndicator.getVisibility() != View.GONE) {
                mLoadingIndicator.smoothToHide();
                mLoadingIndicator.setVisibility(View.GONE);
            }
        }
    }
}
