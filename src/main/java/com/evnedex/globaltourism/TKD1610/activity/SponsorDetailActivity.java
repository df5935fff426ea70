/*
 * Shows one sponsor: its name, read from the intent extras, goes into the toolbar title, and Glide
 * loads its poster from the URL extra into the image view.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnedex.globaltourism.TKD1610.R;

public class SponsorDetailActivity extends SingleInstanceActionBarActivity {

    /**
     * Extras the starting intent must carry; without any extras getExtras() returns null and
     * onCreate fails.
     */
    public static final String BUNDLE_SPONSOR_NAME          = "BUNDLE_SPONSOR_NAME";
    public static final String BUNDLE_SPONSOR_POSTER_URL    = "BUNDLE_SPONSOR_POSTER_URL";



    /*****************************************************************************
     *
     *
     * Activity Cycle
     *
     *
     *****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // UI
        setContentView(R.layout.activity_sponsor_detail);

        // Toolbar
        TextView title = (TextView) getToolbar().findViewById(R.id.toolbar_title);
        // Uses the layout's own toolbar_title view, not the base class title that setPageTitle
        // controls.
        title.setText(getIntent().getExtras().getString(BUNDLE_SPONSOR_NAME));

        ImageView sponsorPoster = (ImageView) findViewById(R.id.activity_sponsor_detail_poster);
        String posterURL = getIntent().getExtras().getString(BUNDLE_SPONSOR_POSTER_URL);

        // The placeholder stays in view until the poster loads, and then the poster cross-fades
        // in.
        Glide.with(this).load(posterURL)
                .placeholder(R.drawable.image_feedback_sponsor_poster)
                .crossFade()
                .into(sponsorPoster);

    }

}
