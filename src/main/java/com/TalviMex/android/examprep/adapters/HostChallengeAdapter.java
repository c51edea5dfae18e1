/*
 * Drives a RecyclerView of challenge history rows, each showing the topic, a win or loss label
 * with a thumbs image, the date, the opponents text and an action button. The adapter copies the
 * list it is given, so later changes to the caller's list do not reach the rows. Clicks on a row's
 * rank area are sent to an optional OnRowClickListener set after construction. Each bind sets
 * every varying view, so recycled holders never keep the state of an earlier row.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.ExpandableTextView;
import com.TalviMex.android.examprep.model.ChallengeHistoryItem;

import java.util.ArrayList;
import java.util.List;

import static com.TalviMex.android.examprep.util.AppUtils.FontType.CALLIBRI;

public class HostChallengeAdapter extends RecyclerView.Adapter<HostChallengeAdapter.HostRowViewHolder> {

    Context context;
    public List<ChallengeHistoryItem> items;
    LayoutInflater inflater;
    OnRowClickListener listener;


    public HostChallengeAdapter(Context context, List<ChallengeHistoryItem> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copy of the given list. Later edits must go through this public field, followed by a
        // notify call.
        this.items = new ArrayList<>(items);
    }

    @Override
    public HostRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.host_challenge_list_row, parent, false);
        return new HostRowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HostRowViewHolder holder, int position) {
        holder.topicName.setText(items.get(position).getTopicName());

        // A result of exactly 1 counts as a win. Any other value shows the loss text and
        // thumbs-down image.
        if (items.get(position).getResult() == 1) {
            holder.rankText.setText(context.getString(R.string.you_won));
            holder.rankImage.setImageResource(R.drawable.thumbs_up);
        } else {
            holder.rankText.setText(context.getString(R.string.you_loss));
            holder.rankImage.setImageResource(R.drawable.thumbs_down);
        }

        holder.dateText.setText(items.get(position).getDate());

        // Status 0 turns the button into a green "analysis" button. Any other status restores the
        // text and background saved in the holder, which undoes the analysis look on a recycled
        // row.
        if (items.get(position).getStatus() == 0) {
            holder.playAgainButton.setText(context.getString(R.string.analysis));
            holder.playAgainButton.setBackgroundResource(R.drawable.green_round_btn_states);
        } else {
            holder.playAgainButton.setText(holder.defaultButtonText);
            holder.playAgainButton.setBackground(holder.defaultButtonBackground);
        }
        // The font is set again on each bind, not once per holder.
        holder.rankText.setFontType(CALLIBRI, 0);

        holder.topicName.setFontType(CALLIBRI, 0);

        holder.sameOpponentsText.setText(items.get(position).getOpponents());

    }

    /**
     * Non-static inner class, so each holder can reach the adapter's current listener through
     * outerAdapter().
     */
    class HostRowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rankLayout;
        TextView playAgainButton;
        CustomTextviews topicName;
        CustomTextviews dateText;
        ExpandableTextView sameOpponentsText;
        ImageView rankImage;
        CustomTextviews rankText;
        CharSequence defaultButtonText;
        Drawable defaultButtonBackground;

        public HostRowViewHolder(View view) {
            super(view);
            rankLayout = (LinearLayout) view.findViewById(R.id.rank);
            playAgainButton = (TextView) view.findViewById(R.id.play_again);
            // The layout's own button text and background are saved here, before any bind changes
            // them, so onBindViewHolder can restore them.
            defaultButtonText = playAgainButton.getText();
            defaultButtonBackground = playAgainButton.getBackground();
            rankImage = (ImageView) view.findViewById(R.id.rank_count);
            rankText = (CustomTextviews) view.findViewById(R.id.rank_txt);
            topicName = (CustomTextviews) view.findViewById(R.id.topic_name);
            dateText = (CustomTextviews) view.findViewById(R.id.date);
            sameOpponentsText = (ExpandableTextView) view.findViewById(R.id.same_opponents);
            // The date view is forced visible once, whatever the layout sets.
            dateText.setVisibility(View.VISIBLE);



            // A click on the rank area calls the listener with the adapter position and action code
            // 2. Nothing happens until setOnRowClickListener has set a listener.
            rankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outerAdapter().listener != null) {
                        // The listener is read at click time, so one set after the rows were
                        // created still gets the clicks. getAdapterPosition can return
                        // RecyclerView.NO_POSITION while a row is being removed.
                        outerAdapter().listener.onRowClick(v, getAdapterPosition(), 2);
                    }
                }
            });
        }

        final HostChallengeAdapter outerAdapter() {
            return HostChallengeAdapter.this;
        }
    }

    /**
     * Passing null stops click reports, because the click handler checks the listener for null.
     */
    public void setOnRowClickListener(OnRowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row clicks with the view, adapter position and an action code. The code 2 is the
     * one used for rank-area clicks.
     */
    public interface OnRowClickListener {
        void onRowClick(View view, int position, int action);
    }
}
