/*
 * Feeds a sticky-header list of the sessions an attendee takes part in, grouping them under a
 * moderator heading or a speaker heading. reloadData swaps all three lists at once and then asks
 * the list to redraw. A null input becomes an empty list, so later size and contains calls need no
 * null checks. For each position, getHeaderId and getHeaderView both look up the session's
 * KP_Index in the moderator list first and then in the speaker list. getView fills a row with
 * times, title, date and a hall label split into a type and a name.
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

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AttendeeDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Backing rows in display order; getCount, getItem and both header methods index into it by
     * position.
     */
    private ArrayList<KPSession> mSessions;

    private LayoutInflater mInflater;
    /**
     * KP_Index values of moderated sessions, matched with contains, so each lookup is a linear
     * scan of the list.
     */
    private ArrayList<String> mModeratorIndexes;
    private ArrayList<String> mSpeakerIndexes;

    /**
     * Null arguments are replaced by empty lists, while non-null lists are kept by reference and
     * are shared with the caller, not copied.
     */
    public AttendeeDetailAdapter(Context context, ArrayList<KPSession> sessions, ArrayList<String> moderatorIndexes, ArrayList<String> speakerIndexes) {
        mInflater = LayoutInflater.from(context);

        if (sessions == null) {
            mSessions = new ArrayList<>();
        } else {
            mSessions = sessions;
        }

        if (moderatorIndexes == null) {
            mModeratorIndexes = new ArrayList<>();
        } else {
            mModeratorIndexes = moderatorIndexes;
        }

        if (speakerIndexes == null) {
            mSpeakerIndexes = new ArrayList<>();
        } else {
            mSpeakerIndexes = speakerIndexes;
        }
    }

    /**
     * Replaces all three lists with the same null handling as the constructor, then calls
     * notifyDataSetChanged so the list re-queries counts, headers and rows.
     */
    public void reloadData(ArrayList<KPSession> sessions, ArrayList<String> moderatorIndexes, ArrayList<String> speakerIndexes) {
        if (sessions == null) {
            mSessions = new ArrayList<>();
        } else {
            mSessions = sessions;
        }

        if (moderatorIndexes == null) {
            mModeratorIndexes = new ArrayList<>();
        } else {
            mModeratorIndexes = moderatorIndexes;
        }

        if (speakerIndexes == null) {
            mSpeakerIndexes = new ArrayList<>();
        } else {
            mSpeakerIndexes = speakerIndexes;
        }

        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // A header view is inflated only when no recycled view is supplied; the holder stored in
        // the tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_list_header, parent, false);
            holder.header = (TextView) convertView.findViewById(R.id.row_list_header_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        KPSession obj = getItem(position);

        // The moderator check comes first, so a KP_Index in both lists gets the moderator title,
        // matching header id 0 from getHeaderId.
        if (mModeratorIndexes.contains(obj.KP_Index)) {
            holder.header.setText(R.string.AsModerator);
        } else if (mSpeakerIndexes.contains(obj.KP_Index)) {
            holder.header.setText(R.string.AsSpeaker);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids share one header: 0 for moderated sessions, 1 for every other
        // session. For example, [moderated, spoken] gives ids 0 and 1 and so two headers.
        long headerId = 1;

        KPSession obj = getItem(position);

        if (mModeratorIndexes.contains(obj.KP_Index)) {
            headerId = 0;
        } else if (mSpeakerIndexes.contains(obj.KP_Index)) {
        }

        return headerId;
    }

    @Override
    public int getCount() {
        return mSessions.size();
    }

    @Override
    public KPSession getItem(int position) {
        return mSessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloadData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up only for new rows. Recycled rows reuse the holder, so every
        // field below is set on each call to replace the previous item's values.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_attendee_detail, parent, false);
            holder.timeShimmer = new Shimmer();
            holder.nameShimmer = new Shimmer();
            holder.time = (ShimmerTextView) convertView.findViewById(R.id.row_attendee_detail_time);
            holder.name = (ShimmerTextView) convertView.findViewById(R.id.row_attendee_detail_name);
            holder.dateLabel = (TextView) convertView.findViewById(R.id.row_attendee_detail_date);
            holder.sponsorImage = (ImageView) convertView.findViewById(R.id.row_attendee_detail_sponsor);
            holder.hallType = (TextView) convertView.findViewById(R.id.row_attendee_detail_hall_type);
            holder.hallName = (TextView) convertView.findViewById(R.id.row_attendee_detail_hall_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KPSession obj = getItem(position);

        // Start and end times share one view, on two lines.
        holder.time.setText(obj.TimeStart + "\n" + obj.TimeEnd);
        holder.name.setText(obj.titleProxy);

        // Day is formatted with the shared day-month pattern held in DateUtility.
        holder.dateLabel.setText(DateUtility.dateFormat_DayMonthDay.format(obj.Day));

        boolean isOnAir = false;

        if (isOnAir) {
            holder.timeShimmer.start(holder.time);
            holder.nameShimmer.start(holder.name);
        } else {
            holder.timeShimmer.cancel();
            holder.nameShimmer.cancel();
        }

        // The last space-separated word is the hall name and the rest is the type. For example,
        // "Main Hall A" gives name "A" and type "Main Hall". With no space, lastIndexOf returns
        // -1, the whole string becomes the name, and the type is empty.
        if (StringUtils.isNotEmpty(obj.hallProxy)) {
            String hallName = obj.hallProxy.substring(obj.hallProxy.lastIndexOf(" ") + 1);
            // Math.max keeps the end index at 0 when there is no space, because substring(0, -1)
            // would throw.
            String hallType = obj.hallProxy.substring(0, Math.max(obj.hallProxy.lastIndexOf(" "), 0));

            holder.hallType.setText(hallType);
            holder.hallName.setText(hallName);

            holder.hallType.setVisibility(View.VISIBLE);
            holder.hallName.setVisibility(View.VISIBLE);
        } else {
            holder.hallType.setText("");
            holder.hallName.setText("");

            // INVISIBLE hides both hall views but keeps their space, so rows without a hall keep
            // the same layout as rows with one.
            holder.hallType.setVisibility(View.INVISIBLE);
            holder.hallName.setVisibility(View.INVISIBLE);
        }

        // The sponsor image is set to GONE on each row, so it takes no space.
        holder.sponsorImage.setVisibility(View.GONE);

        return convertView;
    }

    private class HeaderViewHolder {
        private TextView header;
    }

    /**
     * Caches a row's child views and its two Shimmer animators, which stay with the row when it is
     * reused.
     */
    private class ViewHolder {
        private Shimmer timeShimmer;
        private Shimmer nameShimmer;
        private ShimmerTextView time;
        private ShimmerTextView name;

        private TextView dateLabel;
        private TextView hallType;
        private TextView hallName;

        private ImageView sponsorImage;
    }
}
