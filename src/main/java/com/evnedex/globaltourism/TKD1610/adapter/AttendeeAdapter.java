/*
 * Binds attendees to list rows that show the display name and a letter avatar, with the
 * institution line hidden in every row. It follows the same pattern as AbstractSpeakersAdapter but
 * accepts any List and picks the avatar from NameLast rather than from the shown name, so the
 * picture can follow a different letter than the text. reloadData swaps the backing list, turning
 * null into an empty one, and triggers a rebind.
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
import java.util.List;

public class AttendeeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<KPAttendee> mAttendees;

    public AttendeeAdapter(Context context, List<KPAttendee> attendees) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        if (attendees == null) {
            mAttendees = new ArrayList<KPAttendee>();
        } else {
            mAttendees = attendees;
        }
    }

    /**
     * The list is taken by reference; a null becomes an empty list so getCount and getItem keep
     * working.
     */
    public void reloadData(List<KPAttendee> attendees) {
        if (attendees == null) {
            mAttendees = new ArrayList<KPAttendee>();
        } else {
            mAttendees = attendees;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mAttendees.size(); }

    @Override
    public KPAttendee getItem(int position) {
        return mAttendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // First use inflates the row and caches its child views in a tagged holder; recycled rows
        // reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_attendee, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.row_attendee_photo);
            holder.name = (TextView) convertView.findViewById(R.id.row_attendee_name);
            holder.institution = (TextView) convertView.findViewById(R.id.row_attendee_institution);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final KPAttendee obj = getItem(position);
        String name = obj.nameProxy;

        // The avatar letter comes from NameLast while the text shown is nameProxy; a NameLast
        // starting with D gives image_profile_placeholder_5.
        Drawable icon = getIcon(obj.NameLast);
        holder.photo.setImageDrawable(icon);

        if (name.length() > 0) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(name);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        // Hidden in every row, whatever the attendee holds.
        holder.institution.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Index of the first character in this list plus one, or 0 for characters not listed such as
     * lower case; "Ş" sits at index 22, so it gives image_profile_placeholder_23.
     */
    private Drawable getIcon(String attendeeName) {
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
            // An unknown drawable name resolves to 0 and loading it throws; that, an empty or a
            // null NameLast all end in the catch and the generic placeholder.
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
