/*
 * Shows per-section exam results in a RecyclerView, one row per SectionInfo with the name, score,
 * attempted over total, and correct over wrong. The numeric fields arrive as strings. The wrong
 * count is derived on each bind by parsing the attempted and correct values, and every bind also
 * writes the section name to the log at error level.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.SectionInfo;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.List;

public class SectionWiseAdapter extends RecyclerView.Adapter<SectionWiseAdapter.SectionViewHolder> {
    List<SectionInfo> items;
    LayoutInflater inflater;

    public SectionWiseAdapter(Context context, List<SectionInfo> items) {
        // The list is kept by reference, so the caller's later edits show after a notify call.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(com.TalviMex.android.examprep.adapters.SectionWiseAdapter.SectionViewHolder holder, int position) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "sec_name", "sec_name= " + items.get(position).getSectionName());
        holder.sectionName.setText(items.get(position).getSectionName());
        holder.score.setText(items.get(position).getScore());
        // For example, 10 attempted of 20 total shows as "10/20".
        holder.attemptTotal.setText(items.get(position).getAttempted() + "/" + items.get(position).getTotal());
        // Wrong answers are attempted minus correct. With "10" attempted and "7" correct, this
        // gives 3 and the row shows "7/3". A value that is not an integer string makes parseInt
        // throw NumberFormatException.
        int wrong = Integer.parseInt(items.get(position).getAttempted()) - Integer.parseInt(items.get(position).getCorrect());
        holder.correctWrong.setText(items.get(position).getCorrect() + "/" + wrong);
    }

    @Override
    public com.TalviMex.android.examprep.adapters.SectionWiseAdapter.SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sectionwise_row, parent, false);
        return new SectionViewHolder(view);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Holds the four text views looked up once per inflated row.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionName, attemptTotal, correctWrong, score;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionName = (TextView) itemView.findViewById(R.id.section_name);
            attemptTotal = (TextView) itemView.findViewById(R.id.attempt_total);
            correctWrong = (TextView) itemView.findViewById(R.id.correct_wrong);
            score = (TextView) itemView.findViewById(R.id.score);
        }
    }
}
