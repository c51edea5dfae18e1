/*
 * Lists exam levels in a RecyclerView. Each row shows a coloured circle, the level name, the test
 * count, the attempt count with a checkmark icon, and a "Tests" label. The circle's fill colour
 * cycles through six colour resources by position. Tapping a row gives it a press-state
 * background, chosen by API level, and then passes the adapter position to LevelClickListener.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.ExamLevelItem;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.List;

public class ExamLevelAdapter2 extends RecyclerView.Adapter<ExamLevelAdapter2.LevelHolder> {

    Context context;
    List<ExamLevelItem> items;
    /**
     * The position modulo the array length picks the colour. For example, position 7 gives 7 % 6 =
     * 1, which is R.color.l2.
     */
    int[] colors = {R.color.l1, R.color.l2, R.color.l3, R.color.l4, R.color.l5, R.color.l6};
    LevelClickListener listener;

    public ExamLevelAdapter2(Context context, List<ExamLevelItem> items) {

        this.context = context;
        this.items = items;
    }

    @Override
    public LevelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_lvl_id_row, parent, false);
        return new LevelHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelHolder holder, int position) {

        // The circle's background must be a LayerDrawable with a GradientDrawable layer whose id
        // is shape_id. Any other background makes these casts throw ClassCastException.
        LayerDrawable mIcon = (LayerDrawable) holder.circle.getBackground();
        GradientDrawable iconLayer = (GradientDrawable) mIcon.findDrawableByLayerId(R.id.shape_id);
        int index = position % colors.length;
        iconLayer.setColor(ContextCompat.getColor(context, colors[index]));
        holder.levelName.setText(items.get(position).getLevelName());
        // The font calls near the end of the method are the ones that stay in effect. For
        // levelName that is bold, not this normal style.
        holder.levelName.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        // Appending "" turns the number into a String, for example 3 into "3". Passing the int
        // alone would call the setText overload that looks it up as a string resource id.
        holder.attemptCount.setText(items.get(position).getAttemptCount() + "");
        holder.attemptCount.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        holder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
        holder.levelText.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        try {

            holder.levelText.setText("Tests");
                           } catch (Exception e) {
            e.printStackTrace();
        }
        String testCountPost = items.get(position).getTestCount() + "";
        Spannable testCount = new SpannableString(testCountPost);
        // A NORMAL StyleSpan covers the whole count, from 0 to its length, with exclusive ends.
        testCount.setSpan(new StyleSpan(Typeface.NORMAL), 0, testCountPost.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCount.setText(testCount);
        holder.levelName.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        holder.attemptCount.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        holder.testCount.setCustomFont(AppUtils.FontType.OSWALD, Typeface.NORMAL);
        holder.attemptIcon.setCustomFont(AppUtils.FontType.ICON_FONT, Typeface.NORMAL);
        holder.levelText.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

    }

    public void setListener(LevelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LevelHolder extends RecyclerView.ViewHolder {

        LinearLayout circle;
        CustomTextviews levelName, testCount, attemptCount, attemptIcon, levelText;
        RelativeLayout row;

        public LevelHolder(View view) {
            super(view);
            circle = (LinearLayout) view.findViewById(R.id.linearlayout_circle);
            levelName = (CustomTextviews) view.findViewById(R.id.exam_levels_name);
            testCount = (CustomTextviews) view.findViewById(R.id.test_count);
            attemptCount = (CustomTextviews) view.findViewById(R.id.attempt_count);
            attemptIcon = (CustomTextviews) view.findViewById(R.id.attempt_icon);
            levelText = (CustomTextviews) view.findViewById(R.id.txt_level);
            row = (RelativeLayout) view.findViewById(R.id.mRow);
            // The row starts with no background, and the selector drawable is set only when the
            // row is first clicked.
            row.setBackground(null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Lollipop and later get a ripple selector, and older versions get a
                    // state-list drawable. View.setBackground exists only from API 16
                    // (JELLY_BEAN), so below that setBackgroundResource is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        row.setBackground(ContextCompat.getDrawable(context, R.drawable.dashboard_row_ripple_selector_new));
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            try {
                                row.setBackgroundResource(R.drawable.dashboard_row_states_new);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            row.setBackground(ContextCompat.getDrawable(context, R.drawable.dashboard_row_states_new));
                        }
                    }

                    // This runs after the background change. With no listener set, the click only
                    // changes the background.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

        }

    }

    public interface LevelClickListener {
        void onItemClick(View view, int index);
    }
}
