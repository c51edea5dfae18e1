/*
 * Binds per-question analysis rows in a RecyclerView: the question number, topic name and result
 * text, plus a thumbs icon chosen from the item's status.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.AnalysisItem;

import java.util.List;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.AnalysisHolder> {

    Context context;
    List<AnalysisItem> items;

    public TimeAnalysisAdapter(Context context, List<AnalysisItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AnalysisHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);
        return new AnalysisHolder(view);
    }

    @Override
    public void onBindViewHolder(AnalysisHolder holder, int position) {

        AnalysisItem item = items.get(position);
        // Appending "" makes the number a String. An int on its own would be treated as a string
        // resource id.
        holder.quesNo.setText(item.getQuestionNo() + "");
        holder.topicName.setText(item.getTopicName());
        holder.result.setText(item.getResult());
        // The icon is made visible first because a reused row may have been left INVISIBLE by an
        // earlier item. Status 0 shows thumbs down, 1 shows thumbs up, and any other value hides
        // the icon while keeping its space.
        holder.thumbsUpIcon.setVisibility(View.VISIBLE);
        if (items.get(position).getStatus() == 0) {
            holder.thumbsUpIcon.setImageResource(R.drawable.thumbs_down);
        } else if (items.get(position).getStatus() == 1) {
            holder.thumbsUpIcon.setImageResource(R.drawable.thumbs_up);
        } else {
            holder.thumbsUpIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AnalysisHolder extends RecyclerView.ViewHolder {

        TextView quesNo, topicName, result;
        ImageView thumbsUpIcon;

        public AnalysisHolder(View view) {
            super(view);
            quesNo = (TextView) view.findViewById(R.id.ques_no);
            topicName = (TextView) view.findViewById(R.id.topic_name);
            result = (TextView) view.findViewById(R.id.result);
            thumbsUpIcon = (ImageView) view.findViewById(R.id.thumbsup_icon);
        }
    }
}
