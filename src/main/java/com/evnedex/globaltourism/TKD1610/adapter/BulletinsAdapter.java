/*
 * Backs a list of bulletin strings shown in a row layout with two text views. A null list becomes
 * empty, and reloadData swaps the list and requests a redraw. getView inflates a new row, or
 * reuses a recycled one, through a view holder.
 */
package com.evnedex.globaltourism.TKD1610.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import java.util.ArrayList;

public class BulletinsAdapter extends BaseAdapter {
    private ArrayList<String> mBulletins;

    private LayoutInflater mInflater;

    public BulletinsAdapter(Context context, ArrayList<String> bulletins) {
        mInflater = LayoutInflater.from(context);

        if (bulletins == null) {
            mBulletins = new ArrayList<>();
        } else {
            mBulletins = bulletins;
        }
    }

    /**
     * Replaces the shared list; null turns it into an empty list with zero rows.
     */
    public void reloadData(ArrayList<String> bulletins) {
        if (bulletins == null) {
            mBulletins = new ArrayList<>();
        } else {
            mBulletins = bulletins;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBulletins.size();
    }

    @Override
    public String getItem(int position) {
        return mBulletins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when no recycled view is supplied; the holder keeps both text
        // views found at that point.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_bulletins, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.row_bulletins_name);
            holder.pubName = (TextView) convertView.findViewById(R.id.row_bulletins_pub_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String obj = getItem(position);

        return convertView;
    }

    /**
     * Keeps the two text views found at inflation, so reusing a row needs no further lookups.
     */
    private class ViewHolder {
        private TextView name;
        private TextView pubName;
    }
}
