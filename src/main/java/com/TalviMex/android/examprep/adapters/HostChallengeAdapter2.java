/*
 * Lists past challenges in a RecyclerView, one row per ChallengeHistoryItem, showing the topic, a
 * win or loss label with a thumbs icon, and the same-opponents text. The constructor copies the
 * given list, so later changes to the caller's list do not reach the adapter; the public
 * challenges field is the list that is shown. Each row's play-again button reports its adapter
 * position to the listener with type 2, and only when a listener is set.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.ExpandableTextView;
import com.TalviMex.android.examprep.model.ChallengeHistoryItem;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class HostChallengeAdapter2 extends RecyclerView.Adapter<HostChallengeAdapter2.ChallengeViewHolder> {

    /**
     * The adapter's own copy, read by position in onBindViewHolder and getItemCount.
     */
    public List<ChallengeHistoryItem> challenges;
    OnItemClickListener listener;
    LayoutInflater inflater;

    public HostChallengeAdapter2(Context context, List<ChallengeHistoryItem> challenges) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.challenges = new ArrayList<>(challenges);
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder holder, int position) {
        holder.topicName.setText(challenges.get(position).getTopicName());
        // Only a result of exactly 1 counts as a win; 0, 2 or any other value shows "You Lost"
        // with the thumbs-down icon.
        if (challenges.get(position).getResult() == 1) {
            holder.rankText.setText("You Won");
            holder.rankIcon.setImageResource(R.drawable.thumbs_up);
        } else {
            holder.rankText.setText("You Lost");
            holder.rankIcon.setImageResource(R.drawable.thumbs_down);
        }

        holder.rankText.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        holder.topicName.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        // The same-opponents text goes into an ExpandableTextView so a long value can be
        // collapsed.
        holder.sameOpponents.setText(challenges.get(position).getSameOpponents());
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.host_challenge_list_row, parent, false);
        return new ChallengeViewHolder(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, int viewType);
    }

    class ChallengeViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews rankText, topicName;
        ExpandableTextView sameOpponents;
        ImageView rankIcon;
        TextView playAgain;

        public ChallengeViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            playAgain = (TextView) itemView.findViewById(R.id.play_again);
            rankIcon = (ImageView) itemView.findViewById(R.id.rank_count);
            rankText = (CustomTextviews) itemView.findViewById(R.id.rank_txt);
            topicName = (CustomTextviews) itemView.findViewById(R.id.topic_name);
            sameOpponents = (ExpandableTextView) itemView.findViewById(R.id.same_opponents);
            playAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setListener has been called.
                    if (getAdapter().listener != null) {
                        // getAdapterPosition gives the row's current position, not the one it was
                        // bound with.
                        getAdapter().listener.onItemClick(v, getAdapterPosition(), 2);
                    }
                }
            });
        }

        private HostChallengeAdapter2 getAdapter() {
            return HostChallengeAdapter2.this;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }
}
