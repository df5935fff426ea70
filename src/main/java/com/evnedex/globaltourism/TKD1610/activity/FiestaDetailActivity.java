/*
 * Shows one poster image, loaded by Glide from a URL in the launching intent, with a button that
 * closes the screen.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnedex.globaltourism.TKD1610.R;

public class FiestaDetailActivity extends Activity {

    /**
     * Key for the poster URL extra; the launching intent must carry extras, since onCreate reads
     * them without a null check.
     */
    public static final String BUNDLE_FIESTA_POSTER_URL = "BUNDLE_FIESTA_POSTER_URL";

    public static final String BUNDLE_FIESTA_NAME = "BUNDLE_FIESTA_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fiesta_detail);
        
        ImageView imageView = (ImageView) findViewById(R.id.activity_fiesta_detail_poster);

        // The placeholder drawable is shown until the poster loads, and crossFade blends the
        // loaded image in.
        Glide.with(this).load(getIntent().getExtras().getString(BUNDLE_FIESTA_POSTER_URL)).placeholder(R.drawable.image_feedback_sponsor_poster).crossFade().into(imageView);

        Button triggerDismiss = (Button) findViewById(R.id.activity_fiesta_trigger_dismiss);
        triggerDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen opened this one.
                FiestaDetailActivity.this.finish();
            }
        });
    }
}
