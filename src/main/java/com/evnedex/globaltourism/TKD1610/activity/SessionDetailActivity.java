/*
 * Shows one session's details from a JSON string passed in the launching intent, and lets the user
 * mark the session in a locally stored agenda or send it to a calendar app. onCreate parses the
 * extra into a KPSession and wires the toolbar agenda and calendar buttons. When a session exists,
 * fetchData fills the header views and prepareData orders moderators and then subsessions for the
 * SessionDetailAdapter. The agenda is a string set of session KP_Index values in private shared
 * preferences; onCreate reads it to pick the icon and the agenda button rewrites it. The calendar
 * button builds begin and end times from the session day and its colon-separated hour and minute
 * strings.
 */
package com.evnedex.globaltourism.TKD1610.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.adapter.SessionDetailAdapter;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.factory.KPSponsor;
import com.evnedex.globaltourism.TKD1610.factory.KPSubsession;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionDetailActivity extends SingleInstanceActionBarActivity {

    /**
     * Key of the intent extra that carries the session as a JSON string; SessionsActivity fills it
     * with KPSession.jsonFromSession output.
     */
    public static final String BUNDLE_SESSION = "BUNDLE_SESSION";

    private KPSession mSession;
    /**
     * Moderators followed by subsessions in display order; prepareData replaces it and hands the
     * same instance to the adapter.
     */
    private ArrayList<Object> mList;

    private StickyListHeadersListView mGrid;

    private ImageView mTriggerCalendar;

    private ImageView mTriggerAgenda;

    private SessionDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_detail);

        JSONObject sessionJson = null;
        try {
            // If the extra is missing or not valid JSON, sessionJson stays null and is still
            // handed to sessionFromJson below.
            sessionJson = new JSONObject(getIntent().getExtras().getString(BUNDLE_SESSION));
        } catch (Exception e) {
            // Leave the session JSON empty
        }

        // mSession may be null; the agenda icon, its button and fetchData are guarded against
        // that.
        mSession = KPSession.sessionFromJson(sessionJson);

        setPageTitle("");

        hideSearch();

        // Shows the toolbar group holding the agenda and calendar icons, which stay hidden on
        // screens that do not reveal it.
        getToolbar().findViewById(R.id.toolbar_right_agenda_calendar_container).setVisibility(View.VISIBLE);

        mTriggerCalendar = (ImageView) getToolbar().findViewById(R.id.toolbar_right_calendar);
        mTriggerCalendar.setOnClickListener(updateCalendar);

        mTriggerAgenda = (ImageView) getToolbar().findViewById(R.id.toolbar_right_agenda);
        mTriggerAgenda.setOnClickListener(updateAgenda);

        // A null set means no agenda has been stored yet; the selected icon is used only when this
        // session's KP_Index is in the stored set.
        Set<String> agenda = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE).getStringSet("com.evnedex.globaltourism.TKD1610.PersistencyKeyAgenda", null);
        if ((agenda != null) && (mSession != null) && agenda.contains(mSession.KP_Index)) {
            mTriggerAgenda.setImageResource(R.drawable.icon_bar_agenda_selected);
        } else {
            mTriggerAgenda.setImageResource(R.drawable.icon_bar_agenda_normal);
        }

        mGrid = (StickyListHeadersListView) findViewById(R.id.activity_session_detail_listView);
        mGrid.setOnItemClickListener(onItemClickListener);

        // The adapter starts with an empty list, so the list view is valid even when mSession is
        // null and fetchData never runs.
        mAdapter = new SessionDetailAdapter(SessionDetailActivity.this, new ArrayList<Object>());
        mGrid.setAdapter(mAdapter);

        if (mSession != null) {
            fetchData();
        }

    }

    /**
     * Requires a non-null mSession. Each optional text view is set to GONE and emptied when its
     * value is blank, so blank fields leave no gap; the date line is always shown.
     */
    private void fetchData() {

        mList = new ArrayList<>();

        TextView name = (TextView) findViewById(R.id.activity_session_detail_name);
        if (StringUtils.isEmpty(mSession.titleProxy)) {
            name.setVisibility(View.GONE);
            name.setText("");
        } else {
            name.setVisibility(View.VISIBLE);
            name.setText(mSession.titleProxy);
        }

        TextView notes = (TextView) findViewById(R.id.activity_session_detail_notes);
        if (StringUtils.isEmpty(mSession.detailProxy)) {
            notes.setVisibility(View.GONE);
            notes.setText("");
        } else {
            notes.setVisibility(View.VISIBLE);
            notes.setText(mSession.detailProxy);
        }

        KPSponsor sponsor = null;
        String imagePath = null;
        boolean sponsorVisible = false;
        // An empty Sponsors list throws IndexOutOfBoundsException and a null list throws
        // NullPointerException; both are caught and printed, and sponsor stays null.
        try {
            sponsor = mSession.Sponsors.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView sponsorImage = (ImageView) findViewById(R.id.activity_session_detail_sponsor);
        if (sponsorVisible) {
            sponsorImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(imagePath).into(sponsorImage);
        } else {
            sponsorImage.setVisibility(View.GONE);
        }

        TextView hall = (TextView) findViewById(R.id.activity_session_detail_hall);
        if (StringUtils.isEmpty(mSession.hallProxy)) {
            hall.setVisibility(View.GONE);
            hall.setText("");
        } else {
            hall.setVisibility(View.VISIBLE);
            hall.setText(mSession.hallProxy);
        }

        TextView dateTime = (TextView) findViewById(R.id.activity_session_detail_dateTime);
        dateTime.setVisibility(View.VISIBLE);
        // For TimeStart "09:30" and TimeEnd "10:15" this gives "09:30 ~ 10:15   •   " followed by
        // Day formatted with DateUtility.dateFormat_DayMonthDay.
        String dateTimeCombined = mSession.TimeStart + " ~ " + mSession.TimeEnd + "   •   " + DateUtility.dateFormat_DayMonthDay.format(mSession.Day);
        dateTime.setText(dateTimeCombined);

        prepareData(mSession);

    }

    /**
     * Sorts the session's own Moderators and Subsessions lists in place, then concatenates them.
     * The Collator uses the Turkish locale at PRIMARY strength, so case differences are ignored:
     * "ali" and "Ali" compare equal on one key, and the comparison falls through to the next key.
     */
    private void prepareData(KPSession session) {

        ArrayList<Object> listTemp = new ArrayList<>();
        final Collator coll = Collator.getInstance(DateUtility.localeTR);
        coll.setStrength(Collator.PRIMARY);

        // Sort Moderators
        ArrayList<KPAttendee> moderators = session.Moderators;
        if (moderators.size()>0) {
            Collections.sort(moderators, new Comparator<KPAttendee>() {
                public int compare(KPAttendee lhs, KPAttendee rhs) {
                    int c = coll.compare(lhs.NameLast, rhs.NameLast);
                    if (c == 0) {
                        c = coll.compare(lhs.NameFirst, rhs.NameFirst);
                    }
                    if (c == 0) {
                        c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                    }
                    return c;
                }
            });
            listTemp.addAll(moderators);
        }

        // Sort Subsessions
        ArrayList<KPSubsession> subsessions = session.Subsessions;
        if (subsessions.size()>0) {
            Collections.sort(subsessions, new Comparator<KPSubsession>() {
                public int compare(KPSubsession lhs, KPSubsession rhs) {
                    // Times are compared as text, so the order is chronological only while every
                    // value uses one zero-padded form such as "09:00".
                    int c = coll.compare(lhs.TimeStart, rhs.TimeStart);
                    if (c == 0) {
                        c = coll.compare(lhs.TimeEnd, rhs.TimeEnd);
                    }
                    if (c == 0) {
                        c = coll.compare(lhs.titleProxy, rhs.titleProxy);
                    }
                    return c;
                }
            });
            listTemp.addAll(subsessions);
        }

        mList = listTemp;
        mAdapter.reloadData(mList);

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Rows accept taps but nothing happens.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private View.OnClickListener updateAgenda = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // With no session (the extra was missing or unreadable) there is nothing to toggle.
            if (mSession == null) {
                return;
            }

            SharedPreferences sp = getSharedPreferences("com.evnedex.globaltourism.TKD1610", Context.MODE_PRIVATE);
            // agenda may be the same Set instance the preferences returned, so the toggle below
            // edits it directly. The key is then removed with a synchronous commit before the set
            // is put back with apply, so that the put is stored as a new value.
            Set<String> agenda = sp.getStringSet("com.evnedex.globaltourism.TKD1610.PersistencyKeyAgenda", null);
            if (agenda == null) {
                // Create it because it doesn't exist yet
                agenda = new HashSet<>();
            }

            String feedback;

            // Toggle the state of agenda
            if (agenda.contains(mSession.KP_Index)) {
                // Remove
                agenda.remove(mSession.KP_Index);
                feedback = getString(R.string.AgendaRemoveSuccess);
                // The icon is switched together with the stored state, so it matches what onCreate
                // would show when the screen is reopened.
                mTriggerAgenda.setImageResource(R.drawable.icon_bar_agenda_normal);
            } else {
                // Add
                agenda.add(mSession.KP_Index);
                feedback = getString(R.string.AgendaAddSuccess);
                mTriggerAgenda.setImageResource(R.drawable.icon_bar_agenda_selected);
            }

            // Clear the stored agenda first
            sp.edit().remove("com.evnedex.globaltourism.TKD1610.PersistencyKeyAgenda").commit();

            // Save the agenda to the local vault again
            sp.edit().putStringSet("com.evnedex.globaltourism.TKD1610.PersistencyKeyAgenda", agenda).apply();

            Toast.makeText(SessionDetailActivity.this, feedback, Toast.LENGTH_SHORT).show();

        }
    };

    private View.OnClickListener updateCalendar = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Any failure is caught and printed, and the tap then does nothing. This covers a null
            // mSession or Day, a time without a colon or with non-numeric parts, and a device with
            // no activity that handles the intent.
            try {

                Intent addToCalendar;
                Date timeEnd, timeBeg;

                int hourStart, minStart;
                int hourEnd, minEnd;

                // Starting with the Day
                Calendar sessionDay = Calendar.getInstance(DateUtility.localeTR);
                sessionDay.setTime(mSession.Day);

                // Interpretation of Time Components
                String[] sessionTimeStartTokens = mSession.TimeStart.split(":");
                String[] sessionTimeEndTokens = mSession.TimeEnd.split(":");

                // For TimeStart "14:05", the tokens are "14" and "05", so hourStart is 14 and
                // minStart is 5. Seconds and milliseconds carried over from Day are left as they
                // are.
                hourStart = Integer.parseInt(sessionTimeStartTokens[0]);
                minStart = Integer.parseInt(sessionTimeStartTokens[1]);
                hourEnd = Integer.parseInt(sessionTimeEndTokens[0]);
                minEnd = Integer.parseInt(sessionTimeEndTokens[1]);

                sessionDay.set(Calendar.HOUR_OF_DAY, hourStart);
                sessionDay.set(Calendar.MINUTE, minStart);

                // Real Beg Time
                timeBeg = sessionDay.getTime();

                // The same Calendar is reused, so the end time falls on the session's day. A
                // session running from "23:30" to "00:30" therefore gets an end time before its
                // begin time.
                sessionDay.set(Calendar.HOUR_OF_DAY, hourEnd);
                sessionDay.set(Calendar.MINUTE, minEnd);

                // Real End Time
                timeEnd = sessionDay.getTime();

                // Prepare the intent
                addToCalendar = new Intent(Intent.ACTION_EDIT);
                addToCalendar.setType("vnd.android.cursor.item/event");
                addToCalendar.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timeBeg.getTime());
                addToCalendar.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, timeEnd.getTime());
                addToCalendar.putExtra(CalendarContract.Events.TITLE, mSession.titleProxy);
                // Asks the calendar editor for a 20-minute alert reminder together with the event.
                addToCalendar.putExtra(CalendarContract.Reminders.MINUTES, 20);
                addToCalendar.putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                // Fire away the intent now
                startActivity(addToCalendar);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
