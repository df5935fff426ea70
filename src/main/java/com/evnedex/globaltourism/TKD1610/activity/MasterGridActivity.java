/*
 * Home screen of six tiles in a GridView sized from the screen metrics. onCreate hides the toolbar
 * and attaches an empty adapter and the click listener. It then sizes the grid in adjustLayout,
 * and presentPages fills mPages and hands it to the adapter. A click looks up the tapped entry by
 * position in that same list and opens the screen that matches its "Name" value. Leaving by back
 * needs two presses: the first one only shows a toast.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.MasterGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MasterGridActivity extends SingleInstanceActionBarActivity {

    private GridView mGrid;
    /**
     * Pages in tile order. Each map holds a "Name" used for routing in the click listener and a
     * localized "Title" that is passed on as the page title; positions here must match the
     * adapter's positions.
     */
    private ArrayList<HashMap> mPages;
    private MasterGridAdapter mAdapter;
    private Context mContext;
    private boolean mAppLeaveWarned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_grid);
        getToolbar().setVisibility(View.GONE);
        mContext = getApplicationContext();
        mAdapter = new MasterGridAdapter(this, new ArrayList<HashMap>());
        mGrid = (GridView)(findViewById(R.id.activity_master_grid_grid_view));
        mGrid.setOnItemClickListener(onItemClickListener);
        mGrid.setAdapter(mAdapter);
        adjustLayout();
        presentPages();
    }

    private void adjustLayout(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenH = displayMetrics.heightPixels;
        float screenW = displayMetrics.widthPixels;

        // Trace for a 1080 x 1920 screen at density 3: screenStep = 236, internalStep = 236 / 6 =
        // 39 in integer division, logoKnot = 259 for the column width, width = 918, height =
        // (int)(264.96 * 3) = 794, yPos = 1920 - 794 = 1126, and the top margin is 1126 - 39 =
        // 1087.
        int screenStep = (int)Math.floor(0.21875 * screenW);
        int internalStep = (int)Math.floor(screenStep / 6);
        int logoKnot = (int)Math.floor(0.24 * screenW);

        ViewGroup.MarginLayoutParams gridMarginParams;
        ViewGroup.LayoutParams lp = mGrid.getLayoutParams();
        lp.width = (int)Math.floor(0.85 * screenW);
        // The height is a fixed 264.96 dp scaled by density, while the width follows the screen
        // width in pixels.
        lp.height = (int)(1.38 * 192 * displayMetrics.density);

        int yPos =(int) (screenH - lp.height);
        // This is the same params object as lp, so width, height and margin apply together; the
        // cast needs the parent layout to supply MarginLayoutParams. The top margin places the
        // grid's bottom edge internalStep pixels above screenH.
        gridMarginParams = (ViewGroup.MarginLayoutParams) mGrid.getLayoutParams();
        gridMarginParams.setMargins(0, yPos - internalStep, 0, 0);

        mGrid.setColumnWidth(logoKnot);
    }

    /**
     * The order of entries here sets the tile order, and each "Name" must equal one of the strings
     * tested in the click listener, or the tap opens nothing.
     */
    private void presentPages(){
        mPages = new ArrayList<>();
        HashMap<String, String> pageProgram = new HashMap<>();
        pageProgram.put("Name", "program");
        pageProgram.put("Title", getString(R.string.Program));
        mPages.add(pageProgram);

        HashMap<String, String> pageAgenda = new HashMap<>();
        pageAgenda.put("Name", "agenda");
        pageAgenda.put("Title", getString(R.string.Agenda));
        mPages.add(pageAgenda);

        HashMap<String, String> pageAttendee = new HashMap<>();
        pageAttendee.put("Name", "attendee");
        pageAttendee.put("Title", getString(R.string.Attendee));
        mPages.add(pageAttendee);

        HashMap<String, String> pageBulletins = new HashMap<>();
        pageBulletins.put("Name", "bulletins");
        pageBulletins.put("Title", getString(R.string.Bulletins));
        mPages.add(pageBulletins);

        HashMap<String, String> pageNotifications = new HashMap<>();
        pageNotifications.put("Name", "notifications");
        pageNotifications.put("Title", getString(R.string.Notifications));
        mPages.add(pageNotifications);

        HashMap<String, String> pageInfo = new HashMap<>();
        pageInfo.put("Name", "info");
        pageInfo.put("Title", getString(R.string.Info));
        mPages.add(pageInfo);

        // The adapter receives mPages itself, the same list the click listener indexes.
        mAdapter.reloadData(mPages);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mPages directly, so the adapter must present the list in the same
            // order.
            HashMap<String, String> page = mPages.get(position);
            if(page.get("Name").equals("program")) {
                Intent intent = new Intent(MasterGridActivity.this, SessionsActivity.class);
                startActivity(intent);
            }
            else if(page.get("Name").equals("agenda")) {
                Intent intent = new Intent(MasterGridActivity.this, AgendaActivity.class);
                startActivity(intent);
            } else if(page.get("Name").equals("attendee")) {
                Intent intent = new Intent(MasterGridActivity.this, AttendeeActivity.class);
                startActivity(intent);
            } else if(page.get("Name").equals("bulletins")) {
                Intent intent = new Intent(MasterGridActivity.this, HtmlActivity.class);
                // Only Turkish keeps its own code; any other language falls back to English, so a
                // German device loads Abstracts_002_en.html.
                String lang = Locale.getDefault().getLanguage();
                if(!lang.equals("tr")) {
                    lang = "en";
                }
                String contentUrl = "https://api.example/clients/GlobalTourism/TKD1610/Assets/CommonPages/Abstracts_002_" + lang + ".html";
                // HtmlActivity takes a full URL, while the LocalHtmlActivity branches below pass
                // only a file name that it appends to its own base URL.
                intent.putExtra(HtmlActivity.BUNDLE_PAGE_TITLE, page.get("Title"));
                intent.putExtra(HtmlActivity.BUNDLE_PAGE_URL, contentUrl);
                startActivity(intent);
            } else if(page.get("Name").equals("notifications")) {
                Intent intent = new Intent(MasterGridActivity.this, NotificationsActivity.class);
                startActivity(intent);
            } else if(page.get("Name").equals("info")) {
                Intent intent = new Intent(MasterGridActivity.this, CommonPagesActivity.class);
                startActivity(intent);
            } else if(page.get("Name").equals("Registration")) {
                Intent intent = new Intent(MasterGridActivity.this, LocalHtmlActivity.class);
                intent.putExtra(LocalHtmlActivity.BUNDLE_PAGE_TITLE, page.get("Title"));
                intent.putExtra(LocalHtmlActivity.BUNDLE_HTML_FILENAME, "kayit1.html");
                startActivity(intent);
            } else if(page.get("Name").equals("Accommodation")) {
                Intent intent = new Intent(MasterGridActivity.this, LocalHtmlActivity.class);
                intent.putExtra(LocalHtmlActivity.BUNDLE_PAGE_TITLE, page.get("Title"));
                intent.putExtra(LocalHtmlActivity.BUNDLE_HTML_FILENAME, "konaklama.html");
                startActivity(intent);
            } else if(page.get("Name").equals("Transfer")) {
                Intent intent = new Intent(MasterGridActivity.this, LocalHtmlActivity.class);
                intent.putExtra(LocalHtmlActivity.BUNDLE_PAGE_TITLE, page.get("Title"));
                intent.putExtra(LocalHtmlActivity.BUNDLE_HTML_FILENAME, "transfer.html");
                startActivity(intent);
            } else if(page.get("Name").equals("SponsorsInfo")) {
                Intent intent = new Intent(MasterGridActivity.this, LocalHtmlActivity.class);
                intent.putExtra(LocalHtmlActivity.BUNDLE_PAGE_TITLE, page.get("Title"));
                intent.putExtra(LocalHtmlActivity.BUNDLE_HTML_FILENAME, "sponsorluk.html");
                startActivity(intent);
            } else if(page.get("Name").equals("FloorPlan")) {
            } else if(page.get("Name").equals("Location")) {
            } else if(page.get("Name").equals("Contact")) {
                Intent intent = new Intent(MasterGridActivity.this, LocalHtmlActivity.class);
                intent.putExtra(LocalHtmlActivity.BUNDLE_PAGE_TITLE, page.get("Title"));
                intent.putExtra(LocalHtmlActivity.BUNDLE_HTML_FILENAME, "iletisim.html");
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed(){
        // The flag is only ever set, never cleared, so after the first warning every later back
        // press finishes the activity.
        if(mAppLeaveWarned) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.AppLeaveConfirmation), Toast.LENGTH_SHORT).show();
            mAppLeaveWarned = true;
        }
    }
}
