/*
 * Backs a list of notifications, each row showing the body text and its update time. The list is
 * shared by reference; reloadData swaps it and redraws. A null list is stored as an empty list, so
 * the count is zero. getView binds bodyProxy, and UpdatedAt formatted with a shared date pattern,
 * to a new or reused row.
 */
package com.evnedex.globaltourism.TKD1610.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;
import com.evnedex.globaltourism.TKD1610.factory.KPNotification;
import com.evnedex.globaltourism.TKD1610.utility.DateUtility;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {
    private ArrayList<KPNotification> mNotifications;

    private LayoutInflater mInflater;

    public NotificationsAdapter(Context context, ArrayList<KPNotification> notifications) {
        mInflater = LayoutInflater.from(context);

        if (notifications == null) {
            mNotifications = new ArrayList<>();
        } else {
            mNotifications = notifications;
        }
    }

    /**
     * Replaces the list and calls notifyDataSetChanged; passing null shows no rows.
     */
    public void reloadData(ArrayList<KPNotification> notifications) {
        if (notifications == null) {
            mNotifications = new ArrayList<>();
        } else {
            mNotifications = notifications;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNotifications.size();
    }

    @Override
    public KPNotification getItem(int position) {
        return mNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates once per new row and keeps the two text views in a holder tag, so recycled rows
        // skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_notifications, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.row_notifications_text);
            holder.date = (TextView) convertView.findViewById(R.id.row_notifications_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KPNotification entity = getItem(position);

        holder.text.setText(entity.bodyProxy);
        // UpdatedAt is formatted with DateUtility's natural date-time pattern. Both fields are set
        // each time, so a recycled row shows the current notification.
        holder.date.setText(DateUtility.dateTimeFormat_Natural.format(entity.UpdatedAt));

        return convertView;
    }

    private class ViewHolder {
        private TextView text;
        private TextView date;
    }
}
