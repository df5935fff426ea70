/*
 * Feeds a list view one row per attendee, showing the display name and a letter avatar chosen from
 * drawable resources by the name's first character. The list is held by reference and swapped by
 * reloadData, which then asks the view to rebind; null in the constructor or in reloadData becomes
 * an empty list, so getCount always has a list to measure. Rows are recycled through a holder kept
 * in each view's tag.
 */
package com.evnedex.globaltourism.TKD1610.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.factory.KPAttendee;

import java.util.ArrayList;

public class AbstractSpeakersAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<KPAttendee> mSpeakers;

    public AbstractSpeakersAdapter(Context context, ArrayList<KPAttendee> speakers) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        if (speakers == null) {
            mSpeakers = new ArrayList<KPAttendee>();
        } else {
            mSpeakers = speakers;
        }
    }

    /**
     * Replaces the list by reference rather than copying it, so changes to the caller's list show
     * up at the next rebind.
     */
    public void reloadData(ArrayList<KPAttendee> speakers) {
        if (speakers == null) {
            mSpeakers = new ArrayList<KPAttendee>();
        } else {
            mSpeakers = speakers;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mSpeakers.size(); }

    @Override
    public KPAttendee getItem(int position) { return mSpeakers.get(position); }

    /**
     * Ids are just positions, so they shift whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new row is inflated and its child views stored in a holder on the tag; recycled rows
        // reuse that holder without looking the views up again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_abstract_speakers, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.row_abstract_speakers_photo);
            holder.name = (TextView) convertView.findViewById(R.id.row_abstract_speakers_name);
            holder.institution = (TextView) convertView.findViewById(R.id.row_abstract_speakers_institution);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final KPAttendee entity = getItem(position);
        String name = entity.nameProxy;

        // The avatar follows the first letter of the display name itself.
        Drawable placeholder = getPlaceholder(name);
        holder.photo.setImageDrawable(placeholder);

        if (name.length() > 0) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(name);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        // The institution text starts empty, so every row takes the GONE branch and hides that
        // line.
        String institution = "";
        if (institution.length() > 0) {
            holder.institution.setVisibility(View.VISIBLE);
            holder.institution.setText(institution);
        } else {
            holder.institution.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Maps the first character to a numbered placeholder by its index in this list plus one: "A"
     * gives image_profile_placeholder_1 and "Ç" gives image_profile_placeholder_4. Only these
     * upper-case letters match; any other first character, lower case included, gives index 0 and
     * the name image_profile_placeholder_0.
     */
    private Drawable getPlaceholder(String attendeeName) {
        ArrayList<String> initials = new ArrayList<>();
        initials.add("A");
        initials.add("B");
        initials.add("C");
        initials.add("Ç");
        initials.add("D");
        initials.add("E");
        initials.add("F");
        initials.add("G");
        initials.add("H");
        initials.add("I");
        initials.add("İ");
        initials.add("J");
        initials.add("K");
        initials.add("L");
        initials.add("M");
        initials.add("N");
        initials.add("O");
        initials.add("Ö");
        initials.add("P");
        initials.add("Q");
        initials.add("R");
        initials.add("S");
        initials.add("Ş");
        initials.add("T");
        initials.add("U");
        initials.add("Ü");
        initials.add("V");
        initials.add("W");
        initials.add("X");
        initials.add("Y");
        initials.add("Z");

        Drawable output = null;
        try {
            String initial = attendeeName.substring(0, 1);
            int initialIndex = initials.indexOf(initial) + 1;
            String imageName = "image_profile_placeholder_" + initialIndex;
            // getIdentifier returns 0 when no drawable has that name; loading it then throws and
            // is caught, as are an empty or null name, and each of these falls back to the generic
            // placeholder below.
            int resourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
            output = ContextCompat.getDrawable(mContext, resourceID);
        } catch (Exception ignored) {
        }
        if (output == null) {
            output = ContextCompat.getDrawable(mContext, R.drawable.image_profile_placeholder);
        }
        return output;
    }

    private class ViewHolder {
        private ImageView photo;
        private TextView  name;
        private TextView  institution;
    }

}
