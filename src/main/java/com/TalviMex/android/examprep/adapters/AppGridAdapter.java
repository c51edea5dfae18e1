/*
 * Fills a grid with one icon and one title per SummaryItem; the cell count is the size of items,
 * and each cell reuses its views through a holder kept in the view's tag.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.SummaryItem;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    private Context context;
    List list;
    List<SummaryItem> items;
    LayoutInflater inflater;

    public AppGridAdapter(Context context, List list, List<SummaryItem> items) {

        this.context = context;
        this.list = list;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_grid_item, parent, false);
            holder = new AppGridViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.app_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.app_img);
            convertView.setTag(holder);
        } else {
            holder = (AppGridViewHolder) convertView.getTag();
        }
        // getCount of each SummaryItem supplies the drawable resource id for the icon.
        holder.imageView.setImageResource(items.get(position).getCount());
        holder.textView.setText(items.get(position).getTitle());
        return convertView;
    }

    /**
     * Holds a cell's two views after the first inflation so rebinding skips findViewById.
     */
    class AppGridViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
