/*
 * Feeds a RecyclerView with one card per ProductInfo: the level name, a color strip taken in turn
 * from six colors, and the counts of tests, videos and PDFs. In each count label the number is
 * bold, and a section is hidden when its count is zero or less. A tap on a card is passed with its
 * adapter position to an optional OnItemClickListener. onBindViewHolder builds the three labels in
 * shared fields and then turns them into bold spans.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.ProductInfo;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.List;

/**
 * Adapter for exam levels list
 */
public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.LevelViewHolder> {

    /**
     * The caller's list reference is kept rather than copied, so the caller's later changes show
     * up once the adapter is notified.
     */
    List<ProductInfo> items;
    Context context;
    /**
     * May stay null, in which case taps on a card do nothing.
     */
    OnItemClickListener listener;

    public ExamLevelAdapter(Context context, List<ProductInfo> productInfo) {
        this.context = context;
        this.items = productInfo;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater li = LayoutInflater.from(context);
        // Passing false lets the RecyclerView attach the row itself while the parent still
        // supplies the layout parameters.
        View convertView = li.inflate(R.layout.exam_lvl_id_row2, parent, false);

        return new LevelViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.levelName.setText(items.get(position).getName());

        // The strip color repeats every six rows; for example, position 7 gives 7 % 6 = 1 and uses
        // l2. A color is set on every bind, so a recycled row never keeps its old strip.
        switch (position % 6) {
            case 0:
                holder.colorStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.colorStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.colorStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.colorStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.colorStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.colorStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;
        }

        // The counts are made into strings so that their character length can later bound the bold
        // span; they are parsed back for the comparisons below.
        String tCount = items.get(position).getTestCount() + "";
        String vCount = items.get(position).getVideoCount() + "";
        String pCount = items.get(position).getPdfCount() + "";


        // More than one gives the plural "Tests", exactly one gives "Test", and zero or less hides
        // the section. Each branch still sets testsText, because the span code below needs a
        // string. For example, 3 gives "3 Tests".
        if (Integer.parseInt(tCount) > 1) {
            holder.testLayout.setVisibility(View.VISIBLE);
            testsText = tCount + " Tests";
            holder.testCount.setVisibility(View.VISIBLE);
            holder.testIcon.setVisibility(View.VISIBLE);

        } else if (Integer.parseInt(tCount) == 1) {
            holder.testLayout.setVisibility(View.VISIBLE);
            testsText = tCount + " Test";
            holder.testCount.setVisibility(View.VISIBLE);
            holder.testIcon.setVisibility(View.VISIBLE);

        } else {
            holder.testLayout.setVisibility(View.GONE);
            testsText = tCount + " Test";
            holder.testCount.setVisibility(View.GONE);
            holder.testIcon.setVisibility(View.GONE);

        }

        // Same three-way choice as for tests, giving "Videos", "Video" or a hidden section.
        if (Integer.parseInt(vCount) > 1) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            videosText = vCount + " Videos";
            holder.videosCount.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.VISIBLE);

            AppUtils.logMessage(AppUtils.LogLevel.e,"Videos ","videocounts "+vCount+" vcount "+videosText+" show " +holder.videosCount.getVisibility() );
        } else if (Integer.parseInt(vCount) == 1) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            videosText = vCount + " Video";
            holder.videosCount.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            videosText = vCount + " Video";
            holder.videosCount.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);

        }


        // The label reads "PDF" for one item or many; only the visibility differs between the
        // branches.
        if (Integer.parseInt(pCount) > 1) {
            holder.pdfLayout.setVisibility(View.VISIBLE);
            pdfText = pCount + " PDF";
            holder.pdfCount.setVisibility(View.VISIBLE);
            holder.pdfIcon.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(pCount) == 1) {
            holder.pdfLayout.setVisibility(View.VISIBLE);
            pdfText = pCount + " PDF";
            holder.pdfCount.setVisibility(View.VISIBLE);
            holder.pdfIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pdfLayout.setVisibility(View.GONE);
            pdfText = pCount + " PDF";
            holder.pdfCount.setVisibility(View.GONE);
            holder.pdfIcon.setVisibility(View.GONE);
        }


        // Configure spannable with bolded parts of text
        Spannable vCountSpannable = new SpannableString(videosText);
        // The bold span covers the first vCount.length() characters, which are the digits; for
        // example, "12 Videos" is bold over characters 0 to 2, so "12" is bold.
        vCountSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, vCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable tCountSpannable = new SpannableString(testsText);
        tCountSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, tCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable pCountSpannable = new SpannableString(pdfText);
        pCountSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, pCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The labels are set even when their sections are hidden.
        holder.testCount.setText(tCountSpannable);
        holder.videosCount.setText(vCountSpannable);
        holder.pdfCount.setText(pCountSpannable);

        // Fonts are applied on every bind, so recycled rows keep the expected styling.
        holder.levelName.setFont(AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        holder.testCount.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        holder.videosCount.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        holder.pdfCount.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);


    }

    /**
     * Shared by every row, but each branch above assigns all three fields before they are read in
     * the same bind, so no value carries over from another row.
     */
    private String testsText, pdfText, videosText;

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Caches the views of one exam_lvl_id_row2 row. The click listener is attached once here and
     * reads getAdapterPosition when tapped rather than keeping a position from binding, so it
     * reports the row's current place.
     */
    class LevelViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews levelName;
        LinearLayout testLayout, pdfLayout, videoLayout;
        ImageView pdfIcon, testIcon, videoIcon;
        CustomTextviews colorStrip, testCount, videosCount, pdfCount;
        CardView card;

        public LevelViewHolder(View itemView) {
            super(itemView);


            testLayout = (LinearLayout) itemView.findViewById(R.id.linear_test);
            pdfLayout = (LinearLayout) itemView.findViewById(R.id.linear_pdf);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.linear_video);

            pdfIcon = (ImageView) itemView.findViewById(R.id.pdf_icon);
            testIcon = (ImageView) itemView.findViewById(R.id.test_icon);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);

            levelName = (CustomTextviews) itemView.findViewById(R.id.exam_levels_name);
            testCount = (CustomTextviews) itemView.findViewById(R.id.test_count);
            videosCount = (CustomTextviews) itemView.findViewById(R.id.videos_count);
            pdfCount = (CustomTextviews) itemView.findViewById(R.id.pdf_count);
            colorStrip = (CustomTextviews) itemView.findViewById(R.id.text_color_left);


            card = (CardView) itemView.findViewById(R.id.mRow);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(v, getAdapterPosition());
                }
            });

        }
    }

    /**
     * Implemented by the screen using this adapter to learn which row's card was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
