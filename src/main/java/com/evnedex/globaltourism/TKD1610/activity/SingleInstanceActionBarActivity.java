/*
 * Base activity for screens that share one toolbar layout. The toolbar holds a back button, a
 * title, a search field and a search toggle. Overriding setContentView(int) finds these views and
 * wires them, so a subclass must call it, with a layout that has the toolbar ids, before it uses
 * any getter or search method. The toolbar's search methods and each keystroke in the field send a
 * local broadcast under TEXTWATCHER_INTENT, carrying a COND_* value and the search text, to
 * whatever receivers listen. The class also gives subclasses a lazily made Volley queue and
 * registers the activity with ActivityManager while it is resumed.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.utility.ActivityManager;

public abstract class SingleInstanceActionBarActivity extends ActionBarActivity {

    /**
     * Toolbar
     */
    private Toolbar                 mToolbar;
    /**
     * Shown while search is closed; activateSearch hides it so the search field can take its
     * place.
     */
    private ImageView               mTriggerSoftBack;
    private TextView                mPageTitle;
    private RelativeLayout          mSearchContainer;
    private EditText                mSearchField;
    private ImageView               mSearchToggle;

    /**
     * Search
     */
    public  static final String BUNDLE_SEARCH_COND = "BUNDLE_SEARCH_COND";
    public  static final String BUNDLE_SEARCH_TEXT = "BUNDLE_SEARCH_TEXT";
    public static final String COND_VISIBLE = "COND_VISIBLE";
    public static final String COND_HIDDEN = "COND_HIDDEN";
    public static final String COND_CLEAR = "COND_CLEAR";
    public static final String TEXTWATCHER_INTENT = "TEXTWATCHER_INTENT";
    /**
     * Starts false, so the first toggle click opens search; deactivateSearch and hideSearch both
     * reset it.
     */
    private boolean mSearchActive;

    /**
     * Volley
     */
    private RequestQueue            mRequestQueue;

    /**
     * TextWatcher
     */
    private TextWatcher textWatcher     = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Sends the whole current text, not just the change. deactivateSearch and hideSearch
            // call setText(""), so when the field held "ab" receivers first get VISIBLE with ""
            // from here and then HIDDEN.
            Intent localIntent = new Intent(TEXTWATCHER_INTENT);
            localIntent.putExtra(BUNDLE_SEARCH_COND, COND_VISIBLE);
            localIntent.putExtra(BUNDLE_SEARCH_TEXT, s.toString());
            LocalBroadcastManager.getInstance(SingleInstanceActionBarActivity.this).sendBroadcast(localIntent);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Toggle
     */
    private View.OnClickListener onSearchToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // One flag lets the single button both open and close search.
            if (v == getSearchToggle()) {
                if (mSearchActive) {
                    deactivateSearch();
                } else {
                    activateSearch();
                }
            }
        }
    };


    /*****************************************************************************
     *
     *
     * Setup
     *
     *
     *****************************************************************************/
    @Override
    public void setContentView(int layoutResID)
    {

        // Views exist only after inflation, so the super call must run before the lookups below. A
        // missing R.id.toolbar gives a null mToolbar, and the next lookup on it then fails.
        super.setContentView(layoutResID);

        // Toolbar
        mToolbar                = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Left
        mTriggerSoftBack        = (ImageView) mToolbar.findViewById(R.id.toolbar_left_back);
        mTriggerSoftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only finishes this activity; it does not navigate up.
                finish();
            }
        });

        // Middle
        mPageTitle              = (TextView) mToolbar.findViewById(R.id.toolbar_middle_title);
        mSearchContainer        = (RelativeLayout) mToolbar.findViewById(R.id.toolbar_middle_search_container);
        mSearchField            = (EditText) mToolbar.findViewById(R.id.toolbar_middle_search_field);
        mSearchField.addTextChangedListener(textWatcher);

        // Right
        mSearchToggle           = (ImageView) mToolbar.findViewById(R.id.toolbar_right_search_toggle);
        mSearchToggle.setOnClickListener(onSearchToggle);

        // Window.setStatusBarColor exists only from API 21, and the flag is needed for the window
        // to draw the status bar color at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primaryDark));
        }

    }

    /**
     * Swaps the back button and title for the search field and turns the toggle into its hide
     * icon.
     */
    public void activateSearch() {
        mSearchActive = true;
        mTriggerSoftBack.setVisibility(View.GONE);
        mPageTitle.setVisibility(View.GONE);
        mSearchContainer.setVisibility(View.VISIBLE);
        mSearchToggle.setVisibility(View.VISIBLE);
        mSearchToggle.setImageResource(R.drawable.icon_bar_search_hide);

        // Keyboard
        mSearchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field gets focus first because the keyboard attaches to the focused view.
        imm.showSoftInput(mSearchField, 0);

        // We always update the table from the beginning when this becomes active
        Intent localIntent = new Intent(TEXTWATCHER_INTENT);
        localIntent.putExtra(BUNDLE_SEARCH_COND, COND_VISIBLE);
        localIntent.putExtra(BUNDLE_SEARCH_TEXT, "");
        LocalBroadcastManager.getInstance(SingleInstanceActionBarActivity.this).sendBroadcast(localIntent);

    }

    /**
     * Closes search but leaves the toggle VISIBLE with its reveal icon, so the user can reopen it.
     */
    public void deactivateSearch()
    {
        mSearchActive = false;
        mTriggerSoftBack.setVisibility(View.VISIBLE);
        mPageTitle.setVisibility(View.VISIBLE);
        mSearchContainer.setVisibility(View.GONE);
        mSearchToggle.setVisibility(View.VISIBLE);
        mSearchToggle.setImageResource(R.drawable.icon_bar_search_reveal);

        // Clearing the text fires textWatcher, so a VISIBLE broadcast goes out before the HIDDEN
        // one below.
        mSearchField.setText("");
        mSearchField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

        // Tell listeners the search is hidden
        Intent localIntent = new Intent(TEXTWATCHER_INTENT);
        localIntent.putExtra(BUNDLE_SEARCH_COND, COND_HIDDEN);
        localIntent.putExtra(BUNDLE_SEARCH_TEXT, "");
        LocalBroadcastManager.getInstance(SingleInstanceActionBarActivity.this).sendBroadcast(localIntent);

    }

    /**
     * Same as deactivateSearch except that the toggle becomes INVISIBLE. It keeps its space but
     * cannot be tapped, and only activateSearch makes it VISIBLE again.
     */
    public void hideSearch()
    {
        mSearchActive = false;
        mTriggerSoftBack.setVisibility(View.VISIBLE);
        mPageTitle.setVisibility(View.VISIBLE);
        mSearchContainer.setVisibility(View.GONE);
        mSearchToggle.setVisibility(View.INVISIBLE);
        mSearchToggle.setImageResource(R.drawable.icon_bar_search_reveal);

        mSearchField.setText("");
        mSearchField.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);

        // Tell listeners the search is hidden
        Intent localIntent = new Intent(TEXTWATCHER_INTENT);
        localIntent.putExtra(BUNDLE_SEARCH_COND, COND_HIDDEN);
        localIntent.putExtra(BUNDLE_SEARCH_TEXT, "");
        LocalBroadcastManager.getInstance(SingleInstanceActionBarActivity.this).sendBroadcast(localIntent);

    }

    /**
     * A null title leaves the bar as it was. Any other title makes the title view visible, even
     * while search is active.
     */
    public void setPageTitle(String pTitleText)
    {
        if (pTitleText != null)
        {
            mPageTitle.setVisibility(View.VISIBLE);
            mPageTitle.setText(pTitleText);
        }
    }

    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    public ImageView getBackTrigger()
    {
        return mTriggerSoftBack;
    }

    public RelativeLayout getSearchContainer()
    {
        return mSearchContainer;
    }

    public EditText getSearchField()
    {
        return mSearchField;
    }

    public ImageView getSearchToggle()
    {
        return mSearchToggle;
    }

    /**
     * One queue for every fetch of this screen, made at the first one and stopped in onDestroy.
     */
    public RequestQueue getRequestQueue()
    {
        // Built on first call; a screen that never fetches never creates one.
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }



    /*****************************************************************************
     *
     *
     * Activity Cycle
     *
     *
     *****************************************************************************/
    @Override
    protected void onResume()
    {

        super.onResume();
        // Registered only between onResume and onPause, so ActivityManager holds this screen only
        // while it is in front.
        ActivityManager.addActivity(this);

    }

    @Override
    protected void onPause()
    {

        super.onPause();
        ActivityManager.removeActivity(this);

    }

    @Override
    protected void onDestroy()
    {

        super.onDestroy();
        // Null when getRequestQueue was never called, so the stop is skipped.
        if (mRequestQueue != null)
        {
            mRequestQueue.stop();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // A child reporting this code asks the whole chain to close
        if (resultCode == DummyActivity.CLOSE_APP)
        {
            // Only the result code is checked; any request code triggers the close.
            finish();
        }

    }

}
