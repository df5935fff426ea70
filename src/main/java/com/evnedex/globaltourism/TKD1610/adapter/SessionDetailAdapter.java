/*
 * Feeds a sticky-header list that mixes a session's moderators and subsessions in one Object list.
 * Each row's class decides both its header title and which row views are shown: attendees show a
 * name line, while subsessions show times, a title and speakers. getHeaderId computes header ids
 * lazily. It records in mHeaders the first position seen for each class and reuses that position
 * for later rows of the same class. reloadData swaps the list and resets that cache, so ids are
 * rebuilt from the new data.
 */
package com.evnedex.globaltourism.TKD1610.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;
import com.evnedex.globaltourism.TKD1610.factory.KPSubsession;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SessionDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    /**
     * Holds KPAttendee and KPSubsession entries. Any other type gets a header showing its class
     * string, and getView binds none of its fields.
     */
    private ArrayList<Object> mSubs;

    private LayoutInflater mInflater;
    /**
     * Maps a class's toString value to the first position seen for that class; that position is
     * the header id shared by every row of the class.
     */
    private HashMap<String, Integer> mHeaders;

    public SessionDetailAdapter(Context context, ArrayList<Object> subs) {
        mContext = context;

        mInflater = LayoutInflater.from(context);

        if (subs == null) {
            mSubs = new ArrayList<>();
        } else {
            mSubs = subs;
        }

        // Starts empty and is filled on demand by getHeaderId.
        mHeaders = new HashMap<>();
    }

    public void reloadData(ArrayList<Object> subs) {
        if (subs == null) {
            mSubs = new ArrayList<>();
        } else {
            mSubs = subs;
        }

        // Cleared together with the data because the cached positions refer to the old list;
        // keeping them would give headers ids taken from stale positions.
        mHeaders = new HashMap<>();

        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_list_header, parent, false);
            holder.header = (TextView) convertView.findViewById(R.id.row_list_header_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Object obj = getItem(position);

        // The title follows the row's class, matching how getHeaderId groups rows. An unknown
        // class shows its Class.toString value, such as "class java.lang.String".
        if (obj instanceof KPAttendee) {
            holder.header.setText(R.string.Moderators);
        } else if (obj instanceof KPSubsession) {
            holder.header.setText(R.string.Subsessions);
        } else {
            holder.header.setText(obj.getClass().toString());
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Object obj = getItem(position);

        // With items [attendee, attendee, subsession, subsession] queried in order, positions 0
        // and 2 are the first of their classes and are stored, so the ids are 0, 0, 2, 2 and there
        // are two headers. The result depends on call order: if position 3 is queried before
        // position 2 after a reset, the subsessions get id 3.
        Integer headerId = mHeaders.get(obj.getClass().toString());

        long finalHeaderId = position;

        if (headerId == null) {
            mHeaders.put(obj.getClass().toString(), position);
        } else {
            finalHeaderId = headerId;
        }

        return finalHeaderId;
    }

    @Override
    public int getCount() {
        return mSubs.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the item id, kept apart from the header ids stored in mHeaders.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate one layout with slots for both moderator and subsession content; the
        // code below decides per item which slots are shown.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_subsessions, parent, false);
            holder.moderator = (TextView) convertView.findViewById(R.id.row_subsessions_moderator);
            holder.time = (ShimmerTextView) convertView.findViewById(R.id.row_subsessions_time);
            holder.name = (ShimmerTextView) convertView.findViewById(R.id.row_subsessions_name);
            holder.speakers = (TextView) convertView.findViewById(R.id.row_subsessions_speakers);
            holder.iconAbstract = (ImageView) convertView.findViewById(R.id.row_subsessions_icon_abstract);
            holder.triggerAbstract = (Button) convertView.findViewById(R.id.row_subsessions_trigger_abstract);
            holder.fiesta = (ImageView) convertView.findViewById(R.id.row_subsessions_fiesta);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object obj = getItem(position);

        // Moderator rows show only the name and hide and clear every subsession view, since a
        // recycled row may still hold subsession content.
        if (obj instanceof KPAttendee) {
            KPAttendee moderator = (KPAttendee) obj;

            holder.moderator.setVisibility(View.VISIBLE);
            holder.moderator.setText(moderator.nameProxy);

            holder.time.setVisibility(View.GONE);
            holder.time.setText("");

            holder.name.setVisibility(View.GONE);
            holder.name.setText("");

            holder.speakers.setVisibility(View.GONE);
            holder.speakers.setText("");

            holder.iconAbstract.setVisibility(View.GONE);
            holder.triggerAbstract.setVisibility(View.GONE);

            holder.fiesta.setVisibility(View.GONE);
        } else if (obj instanceof KPSubsession) {
            KPSubsession subsession = (KPSubsession) obj;

            // Subsession rows hide and clear the moderator line, then show the two-line times and
            // the title.
            holder.moderator.setVisibility(View.GONE);
            holder.moderator.setText("");

            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(subsession.TimeStart + "\n" + subsession.TimeEnd);

            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(subsession.titleProxy);

            // The speakers line is collapsed with GONE when speakersProxy is null or empty, as
            // StringUtils.isNotEmpty returns false for both.
            if (StringUtils.isNotEmpty(subsession.speakersProxy)) {
                holder.speakers.setVisibility(View.VISIBLE);
                holder.speakers.setText(subsession.speakersProxy);
            } else {
                holder.speakers.setVisibility(View.GONE);
                holder.speakers.setText("");
            }

            boolean showAbstracts = false;

            if (showAbstracts) {
                holder.iconAbstract.setVisibility(View.VISIBLE);
                holder.triggerAbstract.setVisibility(View.VISIBLE);

                holder.fiesta.setVisibility(View.GONE);

                holder.triggerAbstract.setTag(position);
            } else {
                holder.iconAbstract.setVisibility(View.GONE);
                holder.triggerAbstract.setVisibility(View.GONE);
            }

            String fiestaThumb = "";

            if (StringUtils.isNotEmpty(fiestaThumb)) {
                holder.iconAbstract.setVisibility(View.GONE);
                holder.triggerAbstract.setVisibility(View.GONE);

                holder.fiesta.setVisibility(View.VISIBLE);
            } else {
                holder.fiesta.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class HeaderViewHolder {
        private TextView header;
    }

    /**
     * Holds views for both row kinds, since a single layout serves moderators and subsessions.
     */
    private class ViewHolder {
        private TextView moderator;

        private ShimmerTextView time;
        private ShimmerTextView name;
        private TextView speakers;

        private ImageView iconAbstract;
        private Button triggerAbstract;
        private ImageView fiesta;
    }
}
