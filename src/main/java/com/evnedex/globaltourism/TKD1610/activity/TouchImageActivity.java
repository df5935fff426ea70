/*
 * Shows one image from a caller-supplied URL in a zoomable TouchImageView, loaded by Glide with a
 * placeholder and a cross-fade, under a page title also passed in by the caller.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.view.TouchImageView;

public class TouchImageActivity extends SingleInstanceActionBarActivity {
    public static final String BUNDLE_IMAGE_URL = "BUNDLE_IMAGE_URL";
    public static final String BUNDLE_PAGE_TITLE = "BUNDLE_PAGE_TITLE";
    private TouchImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_image);

        // The starting intent must carry extras holding BUNDLE_PAGE_TITLE and BUNDLE_IMAGE_URL,
        // since both are read through getExtras().
        String pageTitle = getIntent().getExtras().getString(BUNDLE_PAGE_TITLE);
        setPageTitle(pageTitle);

        hideSearch();

        mImageView = (TouchImageView) findViewById(R.id.activity_touch_image_view);

        String imageUrl = getIntent().getExtras().getString(BUNDLE_IMAGE_URL);

        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.image_background)
                .crossFade()

                .into(mImageView)
        ;

    }
}
