/*
 * Binds Challenge items to RecyclerView rows showing the test name, host, question count with
 * duration, category and a wrapped set of tag chips. Tags are laid out by hand: each bind clears
 * the tags container and fills it with horizontal rows, measuring against the screen width to
 * decide where each tag fits. A details button per row shows or hides a brief section, and the
 * open state is kept per position in expandedRows so it survives rebinding. Clicks on the join
 * view are passed, with the row's position, to the listener set through setOnItemClickListener.
 */
package com.TalviMex.android.examprep.adapters;

import static com.TalviMex.android.examprep.util.AppUtils.setTypefaceForView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.Challenge;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.FontType;
import com.TalviMex.android.examprep.util.AppUtils.ViewType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostedTestAdapter extends RecyclerView.Adapter<HostedTestAdapter.HostedTestHolder> {
    Context context;
    LayoutInflater inflater;
    List<Challenge> items;
    /**
     * Scratch fields that each bind overwrites while reading the current row's tags.
     */
    JSONArray tagsArray;
    JSONObject tagObject;
    /**
     * Not read by the rows. Each row keeps its own details state in expandedRows, by position.
     */
    Boolean expanded = false;
    /**
     * Absent positions read as false, so every row starts collapsed.
     */
    private final SparseBooleanArray expandedRows = new SparseBooleanArray();

    public HostedTestAdapter(Context context, List<Challenge> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is copied, so later changes to the caller's list don't reach the adapter.
        this.items = new ArrayList<>(items);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private OnItemClickListener listener;

    /**
     * Optional; with no listener set, join clicks do nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final HostedTestHolder holder, int position) {
        holder.hostedTestName.setText(items.get(position).getTestName());
        String name = "Hosted by " + items.get(position).getHostName();
        holder.hostedName.setText(name);
        String que = items.get(position).getQuestionCount() + " Ques";
        // The duration is turned into an Integer and back into a decimal string before formatting.
        String time = AppUtils.formatSecondsAsHours("" + Integer.valueOf(items.get(position).getDuration()));
        String numberQuestionTime = que + "  |  " + time;
        holder.questionTime.setText(numberQuestionTime);
        holder.categoryName.setText(items.get(position).getCategoryName());
        // Rows are recycled, so old tag rows are removed and one empty horizontal row is added as
        // the first target for tags.
        holder.tagsLayout.removeAllViews();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        if (holder.tagsLayout.getChildCount() <= 0)
            holder.tagsLayout.addView(linearLayout);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        // The context must be an Activity, since this cast fails otherwise. The full display width
        // is the limit each tag row is measured against.
        WindowManager wm = (WindowManager) ((Activity) context).getWindowManager();
        int width;
        // API 13 and later read the display size through getSize; older releases read it through
        // DisplayMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            width = metrics.widthPixels;
        }
        // A null tag array or a tag without a name throws here. The outer catch then drops the
        // remaining tags, and the row keeps those already placed.
        try {

            tagsArray = items.get(position).getTags();
            for (int i = 0; i < tagsArray.length(); i++) {
                tagObject = tagsArray.getJSONObject(i);
                String tagName = tagObject.getString("name");
                // add the tag to the first row with room left, or start a new row after the last one
                for (int j = 0; j < holder.tagsLayout.getChildCount(); j++) {

                    // A fresh TextView is built for each row tried, and only the one that gets
                    // placed is kept.
                    linearLayout = (LinearLayout) holder.tagsLayout.getChildAt(j);
                    TextView tag = new TextView(context);
                    setTypefaceForView(context, tag, ViewType.TEXTVIEW, FontType.CALLIBRI, 0);
                    tag.setText(tagName);
                    tag.setTextSize(16);
                    tag.setLayoutParams(params);
                    tag.setPadding(10, 5, 10, 5);
                    tag.setBackgroundColor(ContextCompat.getColor(context, R.color.dullgrey));
                    // measure(0, 0) passes an UNSPECIFIED spec, so the row and the tag report
                    // their wanted size rather than one limited by a parent.
                    linearLayout.measure(0, 0);
                    int currentLayoutWidth = linearLayout.getMeasuredWidth();
                    try {
                        // The free space is compared with the new tag's own width, margins included.
                        tag.measure(0, 0);
                        int tagWidth = tag.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                        int availableLayoutWidth = width - currentLayoutWidth;
                        // Worked case: on a 1080px screen with a row measuring 900px, 180px are
                        // free. A tag of 150px plus 5px margins on each side needs 160px and joins
                        // this row. A 190px tag needs 200px and, if this is the last row, starts a
                        // new one.
                        if (availableLayoutWidth > tagWidth) {
                            linearLayout.addView(tag);
                        } else if (j == holder.tagsLayout.getChildCount() - 1) {
                            if (availableLayoutWidth <= tagWidth) {
                                linearLayout = new LinearLayout(context);
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT));
                                linearLayout.addView(tag);
                                holder.tagsLayout.addView(linearLayout);

                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                        // Once the tag is placed, break ends the scan over rows, so each tag is
                        // added once.
                        linearLayout.invalidate();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        holder.tagsLayout.invalidate();

        setTypefaceForView(context, holder.detailsButton, ViewType.BUTTON, FontType.CALLIBRI, 0);
        // Text and visibility are set from the stored state on every bind, since a recycled holder
        // may still show another row's state.
        boolean rowExpanded = expandedRows.get(position);
        holder.detailsButton.setText(rowExpanded ? "HIDE" : "DETAILS");
        holder.briefLayout.setVisibility(rowExpanded ? View.VISIBLE : View.GONE);

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound position can shift after
                // inserts or removals.
                int pos = holder.getAdapterPosition();
                if (!expandedRows.get(pos)) {
                    holder.detailsButton.setText("HIDE");
                    holder.briefLayout.setVisibility(View.VISIBLE);
                    expandedRows.put(pos, true);
                } else {
                    holder.detailsButton.setText("DETAILS");
                    holder.briefLayout.setVisibility(View.GONE);
                    expandedRows.put(pos, false);
                }
                // Every row rebinds, so each one redraws from expandedRows.
                notifyDataSetChanged();

            }
        });

    }


    @Override
    public HostedTestHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.upcoming_chlng_row, parent, false);
        HostedTestHolder hostedTestHolder = new HostedTestHolder(view);

        return hostedTestHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row views once and wires the join view to the listener.
     */
    class HostedTestHolder extends RecyclerView.ViewHolder {
        CustomTextviews hostedTestName, hostedName,
                questionTime, categoryName, joinButton;
        LinearLayout tagsLayout, briefLayout;
        Button detailsButton;

        public HostedTestHolder(View view) {
            super(view);
            detailsButton = (Button) view.findViewById(R.id.testdetails);
            hostedTestName = (CustomTextviews) view.findViewById(R.id.hosted_test_name);
            hostedName = (CustomTextviews) view.findViewById(R.id.hosted_name);
            questionTime = (CustomTextviews) view.findViewById(R.id.que_n_time);
            categoryName = (CustomTextviews) view.findViewById(R.id.category_name);
            joinButton = (CustomTextviews) view.findViewById(R.id.join);
            tagsLayout = (LinearLayout) view.findViewById(R.id.tags);
            briefLayout = (LinearLayout) view.findViewById(R.id.brief_details);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while the row is being removed,
                    // and that value is passed on unchanged.
                    if (listener != null)
                        listener.onItemClick(v, getAdapterPosition());
                }
            });

        }
    }

}
