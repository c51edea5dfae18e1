/*
 * Draws a grid of numbered circles, one per QuestionItem, whose colors show each question's state.
 * The number is the item's title with "Question " removed. The circle background and text color
 * come from the item's status text and its wrong, reviewed and flagged values. Each later check
 * overwrites the earlier ones, so the shown state follows a fixed priority. Cells reuse a
 * GridViewHolder stored in the view's tag.
 */
package com.TalviMex.android.examprep.testplatform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class QuestionGridAdapter extends BaseAdapter {

    private ArrayList<QuestionItem> items;
    private LayoutInflater inflater;
    Context context;

    public QuestionGridAdapter(Context context, ArrayList<QuestionItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog_design, null);
            holder = new GridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // replaceAll removes every "Question " occurrence, so the title "Question 12" shows as
        // "12", and a title without that text shows unchanged.
        String number = items.get(position).getTitle().replaceAll("Question ", "");

        AppUtils.logMessage(AppUtils.LogLevel.e, "adapter ", "number " + number);

        if (position == 0) {
            try {
                Integer.parseInt(number);
            } catch (NumberFormatException e) {
                // Not a number; the title is shown whole.
            }
        }

        AppUtils.setTypefaceForView(context, holder.numberView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.BEBAS, 0);
        holder.numberView.setText(number);
        // The flag image is hidden on every bind and shown again only for flagged items, so a
        // recycled cell never keeps another question's flag.
        holder.imageView.setVisibility(View.GONE);
        // Any status containing "unattempted" gets the blank circle with black text, and every
        // other status counts as attempted, with the green circle and white text.
        if (items.get(position).getStatus().contains("unattempted")) {
            holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_blank);
        } else {
            holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_green);
        }
        // The checks run in the order wrong, reviewed, flagged, and each replaces the background
        // set before it; for example, an item with wrong 1 and flagged 1 ends on the mark circle
        // with the flag image, not red. Only the value 1 counts as set.
        if (items.get(position).getWrong() == 1) {
            holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_red);
        }

        if (items.get(position).getReviewed() == 1) {

            holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_mark);
        }
        if (items.get(position).getFlagged() == 1) {
            holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_mark);
            holder.imageView.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    static class GridViewHolder {
        RelativeLayout attemptLayout;
        TextView numberView;
        ImageView imageView;

        /**
         * Looks up the cell's circle layout, number text and flag image once, when the cell is
         * inflated.
         */
        public GridViewHolder(View convertView) {

            attemptLayout = (RelativeLayout) convertView.findViewById(R.id.relative_attempt);
            numberView = (TextView) convertView.findViewById(R.id.diagtext2);
            imageView = (ImageView) convertView.findViewById(R.id.showimage);
        }

    }

}
