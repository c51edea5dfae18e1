/*
 * Shows a challenge score card as list rows, one per participant, reading fields of a contact
 * record by position in the card. The first name is the user name and the phone is the score. The
 * email is a total from which the correct count is subtracted, and the city holds the correct
 * count or a "wait" or "User Left" marker. The last name is the rank state and the zip is the user
 * id. The rank cell shows either a neutral "wait" or a bold blue won or lost label, with a thumbs
 * icon added after layout.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.ContactInfo;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;

public class ScoreCardAdapter extends BaseAdapter implements View.OnLayoutChangeListener {

    class ViewHolder {
        TextView userName;
        TextView correctAnswers;
        TextView wrongCount;
        TextView score;
        TextView rank;


        public ViewHolder(View view) {
            wrongCount = (TextView) view.findViewById(R.id.wrong_count);
            userName = (TextView) view.findViewById(R.id.scard_uname);
            correctAnswers = (TextView) view.findViewById(R.id.scard_correct);
            score = (TextView) view.findViewById(R.id.scard_score);
            rank = (TextView) view.findViewById(R.id.scard_rank);

        }


    }

    ArrayList<ContactInfo> items;
    Context context;
    LayoutInflater inflater;
    /**
     * Scratch values, overwritten on every getView call and read only within it.
     */
    String correctCount;
    String rank;


    public ScoreCardAdapter(Context context, ArrayList<ContactInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        AppUtils.logMessage(AppUtils.LogLevel.e, "CZScoreCardFragmentAdapter ", "here ");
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.challenge_score_card_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.userName.setText(items.get(position).getFirstName());
        holder.score.setText(items.get(position).getPhone());
        // The wrong count is total minus correct, so total "10" and correct "7" give 3. If either
        // value does not parse, as with a correct value of "wait", the cell shows "wait" instead.
        try {
            int total = Integer.parseInt(items.get(position).getEmail());
            int correct = Integer.parseInt(items.get(position).getCity());
            int wrongCount = total - correct;
            holder.wrongCount.setText("" + wrongCount);
        } catch (Exception ex) {
            holder.wrongCount.setText("wait");
        }
        // Replaces the numeric or wait result for a participant who left.
        if (items.get(position).getCity().equalsIgnoreCase("User Left")) {
            holder.wrongCount.setText("User Left");
        }

        correctCount = items.get(position).getCity();
        rank = items.get(position).getLastName();

        // The "wait" marker is shown as "waiting..." in the correct column.
        holder.correctAnswers.setText(correctCount.equals("wait") ? "waiting..." : correctCount);

        AppUtils.logMessage(AppUtils.LogLevel.e, "rank", "rank= " + rank + " position " + position);

        // A recycled row may still carry the bold blue style and a thumbs icon from an earlier won
        // or lost rank, so the waiting state resets colour, typeface and drawables.
        if (rank.equalsIgnoreCase("wait")) {
            holder.rank.setText("wait");
            holder.rank.setTextColor(Color.parseColor("#222222"));
            holder.rank.setTypeface(Typeface.DEFAULT);
            holder.rank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (rank.equalsIgnoreCase("winner")) {

            holder.rank.setTextColor(Color.parseColor("#039fda"));

            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);

            // When the row's user id matches the stored one, the personal win text is shown
            // instead of "WON".
            if (items.get(position).getZip().equalsIgnoreCase(PrefsHelper.getString(context, "user_id")))
                holder.rank.setText(context.getString(R.string.you_won));
            else
                holder.rank.setText("WON");

            // Puts the thumbs icon above the rank once the row has been laid out
            holder.rank.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Drawable draw = ContextCompat.getDrawable(context, R.drawable.thumbs_up);

                    // setCompoundDrawables uses the drawable's own bounds, so they are set to 24
                    // by 24 pixels first.
                    draw.setBounds(0, 0, 24, 24);

                    // Skips the icon if the row was rebound to the waiting state before this
                    // layout pass.
                    if (!holder.rank.getText().toString().equals("wait"))
                        holder.rank.setCompoundDrawables(null, draw, null, null);

                    // Removing itself makes the listener run only once; otherwise it would fire on
                    // every later layout.
                    holder.rank.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {


            holder.rank.setTextColor(Color.parseColor("#039fda"));

            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);

            // Same user id check as the winner branch, choosing the personal loss text over
            // "LOST".
            if (items.get(position).getZip().equalsIgnoreCase(PrefsHelper.getString(context, "user_id")))
                holder.rank.setText(context.getString(R.string.you_loss));
            else
                holder.rank.setText("LOST");

            holder.rank.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Same one-shot layout listener as the winner branch, with the thumbs-down
                    // icon instead.
                    Drawable draw = ContextCompat.getDrawable(context, R.drawable.thumbs_down);

                    draw.setBounds(0, 0, 24, 24);

                    if (!holder.rank.getText().toString().equals("wait"))
                        holder.rank.setCompoundDrawables(null, draw, null, null);

                    holder.rank.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }


        return convertView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int
            oldBottom) {

    }

}
