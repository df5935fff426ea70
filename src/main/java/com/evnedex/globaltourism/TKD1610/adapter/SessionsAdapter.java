/*
 * Feeds a sticky-header list with one row per session, grouped under headers that show the
 * session's formatted day. getView fills a recycled row from the session at a position and splits
 * its hall text into a type and a name. getHeaderView and getHeaderId format the day with the same
 * DateUtility formatter, so header text and grouping key agree. getHeaderId remembers in mDates
 * the first position it is asked about for each day and returns that position for every later
 * session of the same day. reloadData swaps the list and clears that memory so ids are rebuilt for
 * the new data.
 */
package com.evnedex.globaltourism.TKD1610.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.factory.KPSession;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SessionsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater mInflater;
    private ArrayList<KPSession> mSessions;
    /**
     * Maps a formatted day string to the position that first produced it in getHeaderId; only
     * reloadData empties it, so it must not outlive the list it was built from.
     */
    private HashMap<String,Integer> mDates;

    /**
     * A null list becomes an empty one so getCount returns 0; a non-null list is kept by
     * reference.
     */
    public SessionsAdapter(Context context, ArrayList<KPSession> sessions) {
        mInflater = LayoutInflater.from(context);
        if (sessions == null) mSessions = new ArrayList<KPSession>();
        else mSessions = sessions;
        mDates = new HashMap<String, Integer>();
    }

    /**
     * Replaces the list by reference without copying; mDates is cleared, so header ids are the
     * first positions in the new list.
     */
    public void reloadData(ArrayList<KPSession> sessions) {
        if (sessions == null) mSessions = new ArrayList<KPSession>();
        else mSessions = sessions;
        mDates.clear();
        // The cache is cleared before the notify, so any header ids requested after it are
        // computed against the new list rather than old positions.
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // The inflated header keeps its holder in the view tag, so a recycled header skips the
        // findViewById lookup.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_list_header, parent, false);
            holder.header = (TextView)convertView.findViewById(R.id.row_list_header_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        }

        KPSession obj = this.getItem(position);
        String date = DateUtility.dateFormat_DayMonthDay.format(obj.Day);

        holder.header.setText(date);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // the header id is the first position seen for the session's day
        KPSession obj = this.getItem(position);
        String date = DateUtility.dateFormat_DayMonthDay.format(obj.Day);
        // The id is whichever position was queried first for that day, not necessarily the lowest;
        // e.g. days A, A, B queried in order 0, 1, 2 give ids 0, 0, 2.
        Integer lookup = mDates.get(date);
        if (lookup == null) {
            mDates.put(date, position);
            return (long)position;
        }
        return (long)lookup;
    }

    @Override
    public int getCount()
    {
        return mSessions.size();
    }

    @Override
    public KPSession getItem(int position)
    {
        return mSessions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids only hold until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_sessions, parent, false);
            // Each row owns its two Shimmer animators, created once with the row and reused
            // whenever the view is recycled.
            holder.timeShimmer = new Shimmer();
            holder.nameShimmer = new Shimmer();
            holder.time = (ShimmerTextView)convertView.findViewById(R.id.row_sessions_time);
            holder.nowLabel = (TextView)convertView.findViewById(R.id.row_sessions_now);
            holder.name = (ShimmerTextView)convertView.findViewById(R.id.row_sessions_name);
            holder.sponsorImage = (ImageView)convertView.findViewById(R.id.row_sessions_sponsor);
            holder.hallType = (TextView)convertView.findViewById(R.id.row_sessions_hall_type);
            holder.hallName = (TextView)convertView.findViewById(R.id.row_sessions_hall_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        KPSession obj = this.getItem(position);
        boolean isOnAir = false;

        // Start and end times share one view, on two lines.
        holder.time.setText(obj.TimeStart + "\n" + obj.TimeEnd);

        holder.name.setText(obj.titleProxy);

        if (isOnAir) {
            holder.nowLabel.setText(R.string.Now);
            holder.nowLabel.setVisibility(View.VISIBLE);
            holder.timeShimmer.start(holder.time);
            holder.nameShimmer.start(holder.name);
        } else {
            holder.nowLabel.setText("");
            holder.nowLabel.setVisibility(View.GONE);
            // Cancelling here stops any shimmer that a recycled row may still be running from its
            // previous position.
            holder.timeShimmer.cancel();
            holder.nameShimmer.cancel();
        }

        if (StringUtils.isNotEmpty(obj.hallProxy)) {
            // the last word is the hall name, the rest is the hall type
            String hallName = obj.hallProxy.substring(obj.hallProxy.lastIndexOf(" ") + 1);
            // Everything before the last space; e.g. "Main Hall A" gives name "A" and type
            // "Main Hall". A single word "Auditorium" gives name "Auditorium" and an empty type.
            String hallType = obj.hallProxy.substring(0, Math.max(obj.hallProxy.lastIndexOf(" "), 0));
            holder.hallType.setText(hallType);
            holder.hallName.setText(hallName);
            holder.hallType.setVisibility(View.VISIBLE);
            holder.hallName.setVisibility(View.VISIBLE);
        } else {
            holder.hallType.setText("");
            holder.hallName.setText("");
            // INVISIBLE rather than GONE keeps the hall views' space, so rows without a hall keep
            // the same layout as rows with one.
            holder.hallType.setVisibility(View.INVISIBLE);
            holder.hallName.setVisibility(View.INVISIBLE);
        }

        // The sponsor image is hidden for every row.
        holder.sponsorImage.setVisibility(View.GONE);

        return convertView;
    }

    private class HeaderViewHolder {
        private TextView header;
    }

    /**
     * Caches one row's views and its shimmer animators for reuse through the view tag.
     */
    private class ViewHolder {
        private ShimmerTextView time;
        private Shimmer timeShimmer;
        private TextView nowLabel;
        private ShimmerTextView name;
        private Shimmer nameShimmer;
        private ImageView sponsorImage;
        private TextView hallType;
        private TextView hallName;
    }

}
