/*
 * Backs a plain list of bulletin type strings, one text row per entry. The list is shared by
 * reference and replaced by reloadData. A null list is treated as empty, so getCount returns 0.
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

public class BulletinTypesAdapter extends BaseAdapter {
    private ArrayList<String> mBulletinTypes;

    private LayoutInflater mInflater;

    public BulletinTypesAdapter(Context context, ArrayList<String> bulletinTypes) {
        mInflater = LayoutInflater.from(context);

        if (bulletinTypes == null) {
            mBulletinTypes = new ArrayList<>();
        } else {
            mBulletinTypes = bulletinTypes;
        }
    }

    /**
     * Swaps in the new list and triggers a redraw; passing null clears the list.
     */
    public void reloadData(ArrayList<String> bulletinTypes) {
        if (bulletinTypes == null) {
            mBulletinTypes = new ArrayList<>();
        } else {
            mBulletinTypes = bulletinTypes;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBulletinTypes.size();
    }

    @Override
    public String getItem(int position) {
        return mBulletinTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids have no meaning beyond the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Row views are inflated once; the holder in the tag keeps the text view for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_bulletin_types, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.row_bulletin_types_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The string is set on every call, so a recycled row shows the current entry and not the
        // one it held before.
        holder.name.setText(getItem(position));

        return convertView;
    }

    private class ViewHolder {
        private TextView name;
    }
}
