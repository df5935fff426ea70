/*
 * Rating form for one subsession, opened with the subsession's id and name in the intent extras.
 * Its single main button acts as both status label and send button. The set* methods switch it
 * between states: fetching, sending, feedback and early-rooster show the veil and switch off the
 * click and rating listeners, info re-arms only the rating listener, and send arms the click.
 * ratingBarListener moves between info and send as the rating changes, and sendRating checks its
 * inputs before it enters the sending state. canBeRated tests whether the subsession's start time
 * has passed.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.application.BaseApplication;
import com.evnedex.globaltourism.TKD1610.factory.KPSubsession;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SubsessionRatingActivity extends SingleInstanceActionBarActivity
{

    /**
     * Extras the caller must put; onCreate reads both through getExtras(), which is null when no
     * extras were passed.
     */
    public static final String BUNDLE_SUBSESSION_ID = "BUNDLE_SUBSESSION_ID";
    public static final String BUNDLE_SUBSESSION_NAME = "BUNDLE_SUBSESSION_NAME";
    private String                  mObjectID;
    private String                  mDeviceID;
    private KPSubsession            mSubsession;
    /**
     * Its text, colors and click listener are all reset by each state method, so every state sets
     * all three.
     */
    private Button                  mMain;
    /**
     * Visible in the fetching, sending, feedback and early-rooster states, gone in info and send.
     */
    private Button                  mVeil;
    private EditText                mName;
    private EditText                mNotes;
    private Button btnSubmit;
    private RatingBar               mRatingBar;
    private TextView txtRatingValue;

    /*****************************************************************************
     *
     *
     * Activity Cycle
     *
     *
     *****************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsession_rating);
        // Hides the action bar's own title, because the name goes into the layout's toolbar_title
        // view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Toolbar
        TextView title = (TextView) getToolbar().findViewById(R.id.toolbar_title);
        title.setText(getIntent().getExtras().getString(BUNDLE_SUBSESSION_NAME));

        // Ours
        mDeviceID = BaseApplication.deviceID;
        // The device ID comes from the application class; sendRating refuses to send when it is
        // blank.
        mObjectID = getIntent().getExtras().getString(BUNDLE_SUBSESSION_ID);

        // Views
        mVeil                   = (Button) findViewById(R.id.rating_veil);
        mRatingBar              = (RatingBar) findViewById(R.id.rating_bar);
        mName                   = (EditText) findViewById(R.id.rating_name);
        mNotes                  = (EditText) findViewById(R.id.rating_notes);
        mMain                   = (Button) findViewById(R.id.rating_main);

        // Set up
        fetchObject();

    }


    /*****************************************************************************
     *
     *
     * Setup
     *
     *
     *****************************************************************************/
    private void fetchObject()
    {
    }

    private void fetchData()
    {
    }



    /*****************************************************************************
     *
     *
     * Views
     *
     *
     *****************************************************************************/
    private void setFetching()
    {

        // Every busy state removes the rating listener, so rating changes are ignored until
        // setInfo attaches it again.
        mVeil.setVisibility(View.VISIBLE);
        mMain.setText(getString(R.string.RateFetching));
        mMain.setTextColor(getResources().getColor(R.color.text));
        mMain.setBackgroundColor(getResources().getColor(R.color.transparent));
        mMain.setOnClickListener(null);
        mName.clearFocus();
        mNotes.clearFocus();
        mRatingBar.setOnRatingBarChangeListener(null);

    }

    /**
     * Only this state attaches the rating listener; the main button stays an inert label.
     */
    private void setInfo()
    {

        mVeil.setVisibility(View.GONE);
        mMain.setText(getString(R.string.RateInfo));
        mMain.setTextColor(getResources().getColor(R.color.text));
        mMain.setBackgroundColor(getResources().getColor(R.color.transparent));
        mMain.setOnClickListener(null);
        mRatingBar.setOnRatingBarChangeListener(ratingBarListener);

    }

    private void setSend()
    {

        // The rating listener stays attached from setInfo, so lowering the rating to 0 goes back
        // to the info state.
        mVeil.setVisibility(View.GONE);
        mMain.setText(getString(R.string.RateSend));
        mMain.setTextColor(getResources().getColor(R.color.white));
        mMain.setBackgroundColor(getResources().getColor(R.color.onAir));
        mMain.setOnClickListener(sendRating);

    }

    private void setSending()
    {

        mVeil.setVisibility(View.VISIBLE);
        mMain.setText(getString(R.string.RateSending));
        mMain.setTextColor(getResources().getColor(R.color.text));
        mMain.setBackgroundColor(getResources().getColor(R.color.transparent));
        mMain.setOnClickListener(null);
        mName.clearFocus();
        mNotes.clearFocus();
        mRatingBar.setOnRatingBarChangeListener(null);

    }

    private void setFeedback()
    {

        mVeil.setVisibility(View.VISIBLE);
        mMain.setText(getString(R.string.RateFeedback));
        mMain.setTextColor(getResources().getColor(R.color.text));
        mMain.setBackgroundColor(getResources().getColor(R.color.transparent));
        mMain.setOnClickListener(null);
        mName.clearFocus();
        mNotes.clearFocus();
        mRatingBar.setOnRatingBarChangeListener(null);

    }

    private void setEarlyRooster()
    {

        mVeil.setVisibility(View.VISIBLE);
        mMain.setText(getString(R.string.RateEarlyRooster));
        mMain.setTextColor(getResources().getColor(R.color.text));
        mMain.setBackgroundColor(getResources().getColor(R.color.transparent));
        mMain.setOnClickListener(null);
        mName.clearFocus();
        mNotes.clearFocus();
        mRatingBar.setOnRatingBarChangeListener(null);

    }


    /*****************************************************************************
     *
     *
     * Utils
     *
     *
     *****************************************************************************/
    private boolean canBeRated(KPSubsession pEntity)
    {

        // Starts false, and any exception leaves it false. That covers a null entity or UpdatedAt,
        // and a TimeStart without a colon, such as "9", which fails on index 1.
        boolean output  = false;

        try {

            Date now            = Calendar.getInstance().getTime();
            // The locale affects only calendar fields such as the first day of the week; the time
            // zone is still the device default.
            Calendar calendar   = Calendar.getInstance(DateUtility.localeTR);
            calendar.setTime(pEntity.UpdatedAt);

            String timeStart                = pEntity.TimeStart;
            String[] timeStartComps         = timeStart.split(":");
            int hourStart                   = Integer.parseInt(timeStartComps[0]);
            int minuteStart                 = Integer.parseInt(timeStartComps[1]);

            // For TimeStart "14:30" the calendar moves to 14:30 on the UpdatedAt day; seconds and
            // milliseconds from UpdatedAt are kept.
            calendar.set(Calendar.HOUR_OF_DAY, hourStart);
            calendar.set(Calendar.MINUTE, minuteStart);
            Date dateStart = calendar.getTime();

            // An equal time counts, so rating opens at the exact start minute.
            if (dateStart.getTime() <= now.getTime()) {
                output = true;
            } else {
                output = false;
            }

        } catch (Exception e) { e.printStackTrace();}

        return output;

    }


    /*****************************************************************************
     *
     *
     * Actions
     *
     *
     *****************************************************************************/
    private View.OnClickListener sendRating             = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All four must hold: the click comes from the main button, the device ID is not
            // blank, a subsession is loaded and the rating is at least 1.0. Otherwise the click
            // does nothing.
            if (v == mMain &&
                    !StringUtils.isBlank(mDeviceID) &&
                    mSubsession != null &&
                    !(mRatingBar.getRating() < 1.0)) {

                // Entering the sending state removes this listener from the button, so repeated
                // taps cannot start a second send.
                setSending();

            }
        }
    };

    private RatingBar.OnRatingBarChangeListener ratingBarListener   = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // fromUser is ignored, so a rating set in code switches state too; a rating of 0
            // returns to info.
            if (rating > 0.0f) {
                setSend();
            } else {
                setInfo();
            }
        }
    };

}
