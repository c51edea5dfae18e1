/*
 * Lists sections, each showing a name and three values taken from an OptionPair's key, value,
 * label and hint. With more than one section, each row starts with its detail area hidden, and
 * tapping its brief area opens or closes the detail through AppUtils.expandView and collapseView.
 * With a single section the brief area is hidden instead.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.OptionPair;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.FontType;

import java.util.ArrayList;

public class SectionAdapter extends BaseAdapter {
    ArrayList<OptionPair> sections;
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the section of the most recent getView call and is overwritten for every row.
     */
    OptionPair current;


    public SectionAdapter(Context c, ArrayList<OptionPair> sections) {
        this.sections = sections;
        this.context = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener can reach this row's views.
        final SectionViewHolder holder;
        if (convertView == null) {
            holder = new SectionViewHolder();
            convertView = inflater.inflate(R.layout.multiple_sections, parent, false);
            holder.indicator = (ImageView) convertView.findViewById(R.id.expand_indicator);
            holder.briefLayout = (RelativeLayout) convertView.findViewById(R.id.section_brief);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.section_detail);
            holder.sectionName = (CustomTextviews) convertView.findViewById(R.id.section_name);
            holder.col1Title = (CustomTextviews) convertView.findViewById(R.id.title_col1);
            holder.col2Title = (CustomTextviews) convertView.findViewById(R.id.title_col2);
            holder.col3Title = (CustomTextviews) convertView.findViewById(R.id.title_col3);
            holder.col1Value = (CustomTextviews) convertView.findViewById(R.id.col_val1);
            holder.col2Value = (CustomTextviews) convertView.findViewById(R.id.col_val2);
            holder.col3Value = (CustomTextviews) convertView.findViewById(R.id.col_val3);
            // Titles keep this bold font. The name and value fonts set here are replaced with
            // CALLIBRI on every bind below.
            holder.col1Title.applyFont(FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            holder.col2Title.applyFont(FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            holder.col3Title.applyFont(FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            holder.sectionName.applyFont(FontType.WEBLYSLEEK, Typeface.NORMAL);
            holder.col1Value.applyFont(FontType.WEBLYSLEEK, Typeface.NORMAL);
            holder.col2Value.applyFont(FontType.WEBLYSLEEK, Typeface.NORMAL);
            holder.col3Value.applyFont(FontType.WEBLYSLEEK, Typeface.NORMAL);

            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }
        current = sections.get(position);
        holder.sectionName.applyFont(FontType.CALLIBRI, Typeface.NORMAL);
        holder.col1Value.applyFont(FontType.CALLIBRI, Typeface.NORMAL);
        holder.col2Value.applyFont(FontType.CALLIBRI, Typeface.NORMAL);
        holder.col3Value.applyFont(FontType.CALLIBRI, Typeface.NORMAL);
        // Key is the name; value, label and hint fill columns one to three.
        holder.sectionName.setText(current.getKey());
        holder.col1Value.setText(current.getValue());
        holder.col2Value.setText(current.getLabel());
        holder.col3Value.setText(current.getHint());
        convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.mainBack));
        // The detail is hidden on every bind, so an opened row closes again when it is rebound.
        if (sections.size() > 1) {
            holder.detailLayout.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.VISIBLE);
            holder.briefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only when the detail and all its ancestors are visible. The
                    // indicator shows only while the detail is closed.
                    if (holder.detailLayout.isShown()) {
                        holder.indicator
                                .setVisibility(View.VISIBLE);
                        AppUtils.collapseView(holder.detailLayout);
                    } else {
                        holder.indicator
                                .setVisibility(View.GONE);
                        AppUtils.expandView(holder.detailLayout);
                    }

                }
            });
        } else {
            // With one section the brief header is hidden, and the detail keeps whatever
            // visibility the layout gives it.
            holder.briefLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class SectionViewHolder {
        RelativeLayout briefLayout, detailLayout;
        CustomTextviews sectionName, col1Title, col2Title, col3Title, col1Value, col2Value, col3Value;
        ImageView indicator;

    }
}
