/*
 * Backs a list of discussion groups. Callers append DiscussionItem entries one at a time through
 * addItem. getView inflates or reuses a row, fills in the topic, post count, HTML description and
 * share icon, then attaches two click actions. Tapping the row opens DiscussionPostPageNew,
 * passing the item's id, description and topic as extras. Tapping the share icon builds a
 * plain-text send intent and shows the system chooser. The item list is static, so every instance
 * reads the same list, and each constructor call replaces it with a new empty list.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.DiscussionPostPageNew;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.DiscussionItem;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class DiscussionAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * getCount, getItem and getView all read this one static list, whichever instance calls them.
     */
    public static ArrayList<DiscussionItem> items;


    public DiscussionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }


    /**
     * Appends at the end and calls notifyDataSetChanged so the attached list redraws. Adding the
     * same item twice gives two separate rows.
     */
    public void addItem(DiscussionItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id, so an item's id is simply its index in items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DiscussionHolder holder;
        // A null view means there is no recycled row to reuse. The new holder stores the looked-up
        // child views in the view's tag, so later rebinds of that row skip findViewById.
        if (view == null) {

            view = inflater.inflate(R.layout.discussion_panel_content, viewGroup, false);
            holder = new DiscussionHolder(view);
            view.setTag(holder);
        } else {
            holder = (DiscussionHolder) view.getTag();
        }

        final DiscussionItem item = (DiscussionItem) getItem(i);
        holder.title.setText(item.getTopic());
        // For example, a post total of 12 shows as "Total Posts 12".
        holder.totalPosts.setText("Total Posts " + item.getTotalPosts());
        holder.shareButton.setText(context.getString(R.string.share_icon));
        holder.shareButton.setTextColor(ContextCompat.getColor(context, R.color.share_icon_color));

        // The share string resource is drawn as a glyph, so it needs the icon font rather than a
        // text font.
        holder.shareButton.setCustomFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);

        // The Html.fromHtml overload that takes flags exists only from API 24 (N). Older devices
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.description.setText(Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.description.setText(Html.fromHtml(item.getDescription()));
        }
        // Listeners are set again on every bind because the anonymous classes capture this row's
        // item. A reused row would otherwise act on the item it showed before.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item's id, raw HTML description and topic travel under the string keys
                // "discussion_id", "description" and "discussion_topic". Code that reads them must
                // use the same keys.
                Intent intent = new Intent(context, DiscussionPostPageNew.class);
                intent.putExtra("discussion_id", item.getDiscussionId());
                intent.putExtra("description", item.getDescription());
                AppUtils.logMessage(AppUtils.LogLevel.e, "discussion id", "id= " + item.getDiscussionId());
                intent.putExtra("discussion_topic", item.getTopic());
                context.startActivity(intent);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent2 = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent2.setType("text/plain");
                sharingIntent2.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
                // The topic and link are joined into a fixed message. For example, topic "Algebra"
                // gives the line "Topic:Algebra", followed by "Link:" plus the item's link and
                // then "Join Now!".
                sharingIntent2.putExtra(Intent.EXTRA_TEXT, "Hey! Just joined a Discussion Group.\nWant to join for better exam prep?\n" + "Topic:" + item.getTopic() + "\nLink:" + item.getLink() + "\nJoin Now!");
                sharingIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(sharingIntent2, "Share Via"));

            }
        });
        return view;
    }

    /**
     * Holds the five child views of one row so getView can reuse them without looking them up
     * again.
     */
    static class DiscussionHolder {
        RelativeLayout parent;
        CustomTextviews shareButton;
        TextView title, description, totalPosts;

        public DiscussionHolder(View view) {
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            shareButton = (CustomTextviews) view.findViewById(R.id.share_post);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.title_desc);
            totalPosts = (TextView) view.findViewById(R.id.total_post);

        }
    }
}
