/*
 * Start screen that shows an empty full-screen layout and, on every resume, opens
 * MasterGridActivity and finishes itself. A timed sponsor sequence is built in prepareData and
 * animateSplash. prepareData stores sponsors once and starts animateSplash, which runs a Handler
 * loop over steps counted by the static splashCount. Step 0 builds a ViewFlipper, each later step
 * flips once, and the last step calls navForth.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.evnedex.globaltourism.TKD1610.factory.KPSponsor;

import java.util.ArrayList;

public class SplashActivity extends Activity
{

    private ViewFlipper                         viewFlipper;
    /**
     * Static, so its value is shared by every instance in the process; prepareData reads it to
     * skip the animation once it exceeds 1.
     */
    private static int                          queryCount      = 0;
    /**
     * Step counter for animateSplash: 0 builds the flipper, 1 to sponsors.size() flip, and any
     * higher value leaves. Because it is static, a later instance starts from the value the last
     * one reached.
     */
    private static int                          splashCount     = 0;
    /**
     * Null until prepareData stores the entities it is given.
     */
    private ArrayList<KPSponsor>                sponsors;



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

        buildUI();

    }

    @Override
    protected void onResume() {

        // Each resume goes on to the grid at once, before any sponsor data is involved.
        super.onResume();

        // Forth
        navForth();

    }


    /*****************************************************************************
     *
     *
     * Setup
     *
     *
     *****************************************************************************/
    private void buildUI()
    {

        // A plain full-size vertical layout, so the window is not blank while the splash is up.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(linearLayout);

    }

    private void fetchData()
    {
    }

    private void prepareData(ArrayList<KPSponsor> entities)
    {

        // Acts only while no sponsors are stored, so once a non-empty list is kept, later calls do
        // nothing. An empty list is stored and animated: step 0 builds, then splashCount 1 exceeds
        // size 0 and navForth runs.
        if (sponsors == null || sponsors.size() <= 0) {
            if (queryCount > 1) {
                navForth();
            } else {
                sponsors = entities;
                animateSplash();
            }
        }

    }

    private void animateSplash()
    {

        // Lets prepareData be called from a background callback. The no-argument Handler made
        // inside binds to the main looper because this runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Handler handler = new Handler();
                // The first step runs 1200 ms after the call, and each step re-posts this same
                // runnable to continue.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (splashCount == 0) {

                            LinearLayout linearLayout = new LinearLayout(SplashActivity.this);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                            // Each fade lasts 480 ms; the 960 ms wait after the build step equals
                            // the two fades added.
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setInterpolator(new DecelerateInterpolator());
                            fadeIn.setDuration(480);

                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setDuration(480);

                            AnimationSet animation = new AnimationSet(false);
                            animation.addAnimation(fadeIn);
                            animation.addAnimation(fadeOut);

                            viewFlipper = new ViewFlipper(SplashActivity.this);
                            viewFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            viewFlipper.setInAnimation(fadeIn);
                            viewFlipper.setOutAnimation(fadeOut);

                            for (int i = 0; i < (sponsors.size() + 1); i++) {
                            }

                            linearLayout.addView(viewFlipper);

                            // Replaces the layout set in buildUI with the one holding the flipper.
                            setContentView(linearLayout);

                            splashCount++;
                            handler.postDelayed(this, 960);

                        } else if (splashCount <= sponsors.size()) {

                            // With 3 sponsors the build runs at 1200 ms and flips follow at about
                            // 2160, 2161 and 2162 ms. At 2163 ms splashCount is 4, which exceeds
                            // the size, and navForth runs.
                            viewFlipper.showNext();

                            splashCount++;
                            // A 1 ms delay, so flips after the first follow almost at once.
                            handler.postDelayed(this, 1);

                        } else {
                            navForth();
                        }

                    }
                }, 1200);


            }
        });

    }


    /*****************************************************************************
     *
     *
     * Navigation
     *
     *
     *****************************************************************************/
    private void navForth()
    {

        // finish removes the splash from the back stack, so Back in the grid does not return here.
        Intent masterGrid = new Intent(this,
                MasterGridActivity.class);
        startActivity(masterGrid);
        finish();

    }

}
