/*
 * Lists candidate test records in a RecyclerView, using a brief or full row layout chosen by the
 * type given at construction. While binding, each record's remarks set the action button label.
 * For records not yet taken, the label also depends on a database count of saved resume rows for
 * the current user. Each row can expand a card of weak topics, parsed from a JSON array string in
 * the record. Clicks on both the action button and the topics link are reported to an optional
 * listener.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.CandidateRecord;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.List;

import org.json.JSONArray;

public class RemedialAdapter extends RecyclerView.Adapter<RemedialAdapter.ViewHolder> {

    /**
     * Both callbacks get the clicked view and the adapter position read at click time.
     */
    public interface OnRemedialClickListener {
        public void onTakeTestClick(View view, int position);

        public void onWeakTopicsClick(View view, int position);
    }

    /**
     * Click handlers are attached once, when the holder is created, and they read the position at
     * click time instead of capturing it at bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView testName;
        TextView testTimeQues;
        TextView weakTopics;
        Button takeTestButton;
        LinearLayout weakTopicsRow;
        RelativeLayout cardView;

        ViewHolder(View view) {
            super(view);
            testName = (TextView) view.findViewById(R.id.test_name);
            testTimeQues = (TextView) view.findViewById(R.id.test_time_ques);
            weakTopics = (TextView) view.findViewById(R.id.weak_topics);
            takeTestButton = (Button) view.findViewById(R.id.take_test);
            weakTopicsRow = (LinearLayout) view.findViewById(R.id.weak_topics_row);
            cardView = (RelativeLayout) view.findViewById(R.id.rl2);

            takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onTakeTestClick(v, getAdapterPosition());
                    }
                }
            });

            weakTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that is being removed or not yet laid out has no position, so the
                    // click is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    AppUtils.logMessage(AppUtils.LogLevel.e, "weakTopicsRow", "topics=" + items.get(getAdapterPosition()).getPhone() + " cardView2.isShown()=" + cardView.isShown());

                    // Toggles the card: if hidden, show it and fill it with topic rows; if shown,
                    // clear the rows and hide it, so repeated clicks never stack duplicate rows.
                    if (!cardView.isShown()) {

                        cardView.setVisibility(View.VISIBLE);

                        String topics = items.get(getAdapterPosition()).getPhone();

                        try {

                            // Expects a JSON array such as ["Ratios","Percentages"]; a string that
                            // is not one throws before any row is added, leaving the card shown
                            // but empty.
                            JSONArray jsonArray = new JSONArray(topics);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                inflatedView = ((Activity) context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                                TextView name = (TextView) inflatedView.findViewById(R.id.weak_topic_name);
                                // Numbers the topics from 1, so the first entry reads "1) Ratios".
                                name.setText((i + 1) + ") " + jsonArray.get(i).toString());

                                weakTopicsRow.addView(inflatedView);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        weakTopicsRow.removeAllViews();
                        cardView.setVisibility(View.GONE);
                    }

                    // Called after the toggle in both directions, with the position read again at
                    // this point.
                    if (listener != null) {
                        listener.onWeakTopicsClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    Context context;
    private List<CandidateRecord> items;
    /**
     * Layout selector: 1 gives the brief row, any other value the full row.
     */
    int type;
    /**
     * Used while binding to count saved resume rows.
     */
    DatabaseHelper dbHelper;

    /**
     * Holds the most recently inflated topic row; each inflation overwrites it.
     */
    private View inflatedView;
    private OnRemedialClickListener listener;

    public RemedialAdapter(Context context, List<CandidateRecord> items, int type) {
        this.type = type;
        dbHelper = AppUtils.getDatabase(context);
        this.context = context;
        this.items = items;
    }

    public void setOnRemedialClickListener(OnRemedialClickListener l) {
        this.listener = l;
    }

    @Override
    public RemedialAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (type == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RemedialAdapter.ViewHolder holder, int position) {
        CandidateRecord record = items.get(position);

        holder.testName.setText(record.getName());

        // A recycled holder may still show the previous item's topics card.
        holder.weakTopicsRow.removeAllViews();
        holder.cardView.setVisibility(View.GONE);

        // The time and question line shows only when both duration and attempts are non-zero; the
        // duration is passed as seconds text to be formatted as hours.
        if (record.getDuration() != 0 && record.getAttempts() != 0) {
            holder.testTimeQues.setVisibility(View.VISIBLE);
            holder.testTimeQues.setText("Time: " + AppUtils.formatSecondsAsHours(record.getDuration() + "") + " | Ques: " + record.getAttempts());
        } else {
            holder.testTimeQues.setVisibility(View.GONE);
        }

        AppUtils.logMessage(AppUtils.LogLevel.e, "RFA", "ttaken=" + record.getRemarks() + " test_id=" + record.getNotes());

        // Empty or "0" remarks lead to Take Test or Resume; any other value shows Analysis.
        if (record.getRemarks().equalsIgnoreCase("") || record.getRemarks().equalsIgnoreCase("0")) {

            if (!record.getNotes().equalsIgnoreCase("")) {
                // Counts resume_test rows whose test_id matches this record's notes value for the
                // stored user id; any count above zero turns the button into Resume. Both values
                // pass through escapeSql, so a value like it's becomes it''s inside the literal.
                int resumeCheck = dbHelper.countRows("resume_test", "test_id like '" + escapeSql(record.getNotes()) + "' AND" +
                        " user_id = '" + escapeSql(PrefsHelper.getString(context, "user_id")) + "'");

                AppUtils.logMessage(AppUtils.LogLevel.e, "RFA", "resumeCheck=" + resumeCheck);

                holder.takeTestButton.setText(resumeCheck > 0 ? "Resume" : "Take Test");

            } else {
                holder.takeTestButton.setText("Take Test");
            }

        } else {
            holder.takeTestButton.setText("Analysis");
        }

        // An empty topics string hides the weak topics link, so its toggle can only run for
        // records that have topics.
        if (record.getPhone().equalsIgnoreCase("")) {
            holder.weakTopics.setVisibility(View.GONE);
        } else {
            holder.weakTopics.setVisibility(View.VISIBLE);
        }


        // Fonts are reapplied on every bind.
        AppUtils.setTypefaceForView(context, holder.testName, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALIBRI
                , Typeface.BOLD);
        AppUtils.setTypefaceForView(context, holder.testTimeQues, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType
                .CALIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(context, holder.weakTopics, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType
                .CALIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(context, holder.takeTestButton, AppUtils.ViewType.BUTTON, AppUtils.FontType
                .CALIBRI, Typeface.NORMAL);

    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
