/*
 * Lists common pages by title, one row per page with an icon and a text view. The page list is
 * held by reference and replaced by reloadData, and null becomes an empty list. getView reads
 * titleProxy from each page and collapses the title view when the title is empty. The icon is
 * hidden on every row but still takes up its space.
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
import com.evnedex.globaltourism.TKD1610.factory.KPCommonPage;

import java.util.ArrayList;

public class CommonPagesAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<KPCommonPage> mCommonPages;

    private LayoutInflater mInflater;

    public CommonPagesAdapter(Context context, ArrayList<KPCommonPage> commonPages) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        if (commonPages == null) {
            mCommonPages = new ArrayList<>();
        } else {
            mCommonPages = commonPages;
        }
    }

    /**
     * Swaps the page list and notifies the list so it re-queries the count and the rows.
     */
    public void reloadData(ArrayList<KPCommonPage> commonPages) {
        if (commonPages == null) {
            mCommonPages = new ArrayList<>();
        } else {
            mCommonPages = commonPages;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCommonPages.size();
    }

    @Override
    public KPCommonPage getItem(int position) {
        return mCommonPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and looks up views only for new rows; recycled rows get their holder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_common_pages, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.row_common_pages_icon);
            holder.name = (TextView) convertView.findViewById(R.id.row_common_pages_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KPCommonPage obj = getItem(position);

        String name = obj.titleProxy;

        // An empty title hides the text view with GONE so it takes no space. A non-empty title
        // sets it back to VISIBLE, which is needed because the row may have been hidden for an
        // earlier page.
        if (name.length() > 0) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(name);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        // INVISIBLE hides the icon but keeps its room in the layout, so titles line up across
        // rows.
        holder.icon.setVisibility(View.INVISIBLE);

        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
    }
}
