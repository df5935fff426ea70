/*
 * Sponsor splash that moves on to MasterGridActivity after a delay. Each resume hides the sponsor
 * image and posts the move 1200 ms later on mHandler, and onPause removes everything pending so
 * the move never fires while paused. getAuthorization stores a yes/no health-provider answer in
 * SharedPreferences and in the static ArkConstants.mIsHealthProvider. It shows a dialog only when
 * no answer is stored yet, then calls animateToSponsor. That method shows the image for 4800 ms
 * when the answer is yes, and otherwise moves on at once.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.utility.ArkConstants;

public class SponsorSplashActivity extends Activity
{

    /**
     * Its alpha is 0 while hidden and 1 when animateToSponsor shows it.
     */
    private ImageView                   mSponsorSplash;
    // Holds the delayed moves on, so that onPause can drop them.
    private Handler                     mHandler = new Handler();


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
        setContentView(R.layout.activity_sponsor_splash);
        mSponsorSplash = (ImageView) findViewById(R.id.activity_sponsor_splash_image);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Reset at each resume, so the image shows only after animateToSponsor sets it back to 1.
        mSponsorSplash.setAlpha(0.0f);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navForth();
            }
        }, 1200);

    }

    @Override
    protected void onPause() {

        // Passing null drops every runnable pending on mHandler, including the 4800 ms one from
        // animateToSponsor. onResume posts only the 1200 ms one again.
        super.onPause();

        // onResume posts the move on again.
        mHandler.removeCallbacksAndMessages(null);

    }


    /*****************************************************************************
     *
     *
     * Setup
     *
     *
     *****************************************************************************/
    private void getAuthorization()
    {

        // The file name and both keys are repeated in the two dialog handlers below and must stay
        // identical.
        final SharedPreferences prefs       = getSharedPreferences("com.evnedex.globaltourism.TKD1610", MODE_PRIVATE);
        // Absent on first run, so it reads false and the dialog is shown.
        Boolean alreadyWarned               = prefs.getBoolean("com.evnedex.globaltourism.TKD1610.PersistencyKeyAlreadyWarnedHealthProvider", false);

        if (alreadyWarned)
        {

            // A missing answer key counts as not a health provider.
            ArkConstants.mIsHealthProvider = prefs.getBoolean("com.evnedex.globaltourism.TKD1610.PersistencyKeyIsHealthProvider", false);
            animateToSponsor();

        } else
        {

            // Both buttons close the dialog, set the static flag, persist the answer and then call
            // animateToSponsor.
            new SweetAlertDialog(SponsorSplashActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.Important))
                    .setContentText(getString(R.string.warning_medical_personnel_body))
                    .setCancelText(getString(R.string.warning_medical_personnel_no))
                    .setConfirmText(getString(R.string.warning_medical_personnel_yes))
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {

                            sweetAlertDialog.cancel();
                            ArkConstants.mIsHealthProvider = true;

                            // Persist
                            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", MODE_PRIVATE);
                            // Each edit() is its own transaction. The removes are written with
                            // commit() right away, and the puts are seen in memory at once through
                            // apply(). After a yes, the next getAuthorization reads true and true
                            // and skips the dialog.
                            prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyAlreadyWarnedHealthProvider").commit();
                            prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyIsHealthProvider").commit();
                            prefs.edit().putBoolean("com.evnedex.globaltourism.TKD1610.PersistencyKeyAlreadyWarnedHealthProvider", true).apply();
                            prefs.edit().putBoolean("com.evnedex.globaltourism.TKD1610.PersistencyKeyIsHealthProvider", true).apply();

                            animateToSponsor();

                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {

                            sweetAlertDialog.cancel();
                            // A no is stored too, so later runs skip the dialog and go straight
                            // on.
                            ArkConstants.mIsHealthProvider = false;

                            // Persist
                            SharedPreferences prefs = getSharedPreferences("com.evnedex.globaltourism.TKD1610", MODE_PRIVATE);
                            prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyAlreadyWarnedHealthProvider").commit();
                            prefs.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyIsHealthProvider").commit();
                            prefs.edit().putBoolean("com.evnedex.globaltourism.TKD1610.PersistencyKeyAlreadyWarnedHealthProvider", true).apply();
                            prefs.edit().putBoolean("com.evnedex.globaltourism.TKD1610.PersistencyKeyIsHealthProvider", false).apply();

                            animateToSponsor();

                        }
                    })
                    .show();

        }

    }

    private void animateToSponsor()
    {

        // Only health providers see the sponsor image; everyone else moves on without waiting.
        if (ArkConstants.mIsHealthProvider)
        {

            mSponsorSplash.setAlpha(1.0f);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navForth();
                }
            }, 4800);

        } else
        {
            navForth();

        }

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

        Intent masterGrid = new Intent(this,
                MasterGridActivity.class);
        startActivity(masterGrid);
        finish();

    }

}
