/*
 * Supplies grid cells for a set of pages, each given as a map read with the keys Name and Title.
 * Name selects an icon drawable by resource name at run time, and Title becomes the cell's label.
 * The page list is held by reference; reloadData replaces it and requests a redraw, and a null
 * list counts as empty.
 */
package com.evnedex.globaltourism.TKD1610.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnedex.globaltourism.TKD1610.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MasterGridAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Map values must be Strings: getView reads each unchecked map as String-to-String, and any
     * other value type raises a ClassCastException when it is passed on.
     */
    private ArrayList<HashMap> mPages;

    private LayoutInflater mInflater;

    public MasterGridAdapter(Context context, ArrayList<HashMap> pages) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        if (pages == null) {
            mPages = new ArrayList<>();
        } else {
            mPages = pages;
        }
    }

    public void reloadData(ArrayList<HashMap> pages) {
        if (pages == null) {
            mPages = new ArrayList<>();
        } else {
            mPages = pages;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public HashMap getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            float width = (float) displayMetrics.widthPixels;

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cell_master_grid, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.cell_master_grid_icon);
            holder.name = (TextView) convertView.findViewById(R.id.cell_master_grid_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> page = getItem(position);

        // The icon and label are set on every bind, so a reused cell does not keep the previous
        // page's image or title.
        holder.icon.setImageDrawable(getIcon(page.get("Name")));
        holder.name.setText(page.get("Title"));

        return convertView;
    }

    /**
     * Resolves the drawable icon_nav_<pageName> in this app's package; for example, pageName
     * "home" looks up icon_nav_home. getIdentifier returns 0 when no such resource exists, and
     * getDrawable then throws. The exception is swallowed and the placeholder is used instead. A
     * null pageName gives the name icon_nav_null.
     */
    private Drawable getIcon(String pageName) {
        Drawable output = null;

        try {
            String imageName = "icon_nav_" + pageName;
            int resourceID = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
            output = ContextCompat.getDrawable(mContext, resourceID);
        } catch (Exception e) {
        }

        // Also covers getDrawable returning null, so the placeholder is tried whenever no named
        // icon was loaded.
        if (output == null) {
            output = ContextCompat.getDrawable(mContext, R.drawable.image_profile_placeholder);
        }

        return output;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
    }
}
