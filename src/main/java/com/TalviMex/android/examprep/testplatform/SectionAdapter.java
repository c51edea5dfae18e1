/*
 * Lists exam sections from a list of SectionItem kept by reference, with each row showing the
 * section's name, three value columns and a time. With more than one section, each row starts
 * collapsed to its brief header, and tapping the header expands or collapses the detail area
 * through AppUtils. With a single section, the header is hidden. The mode given to the constructor
 * decides only whether the time column is visible. Row views are cached in a SectionViewHolder
 * stored in the row's tag.
 */
package com.TalviMex.android.examprep.testplatform;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class SectionAdapter extends BaseAdapter {

    ArrayList<SectionItem> sections;
    LayoutInflater inflater;
    /**
     * Set to the section being bound on each getView call, so it holds whichever row was drawn
     * last, not a user choice.
     */
    SectionItem selectedSection;
    Context context;
    /**
     * A value of 0 shows the time column; any other value makes it invisible, but it still takes
     * its space in the row.
     */
    int layoutMode = 1;

    public SectionAdapter(Context context, ArrayList<SectionItem> sections, int mode) {
        this.sections = sections;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutMode = mode;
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

    class SectionViewHolder {
        RelativeLayout briefLayout;
        RelativeLayout detailLayout;
        ImageView expandIndicator;
        CustomTextviews titleCol1;
        CustomTextviews titleCol2;
        CustomTextviews titleCol3;
        CustomTextviews sectionNameView;
        CustomTextviews valCol1;
        CustomTextviews valCol2;
        CustomTextviews valCol3;
        CustomTextviews timeView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SectionViewHolder clickHolder;

        if (convertView == null) {
            clickHolder = new SectionViewHolder();
            // view is inflated when convertView is null
            convertView = inflater.inflate(R.layout.multiple_sections, null);
            clickHolder.expandIndicator = (ImageView) convertView.findViewById(R.id.expand_indicator);
            clickHolder.briefLayout = (RelativeLayout) convertView.findViewById(R.id.section_brief);
            clickHolder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.section_detail);
            clickHolder.sectionNameView = (CustomTextviews) convertView.findViewById(R.id.section_name);
            clickHolder.titleCol1 = (CustomTextviews) convertView.findViewById(R.id.title_col1);
            clickHolder.titleCol2 = (CustomTextviews) convertView.findViewById(R.id.title_col2);
            clickHolder.titleCol3 = (CustomTextviews) convertView.findViewById(R.id.title_col3);
            clickHolder.timeView = (CustomTextviews) convertView.findViewById(R.id.custTvsectionTime);
            clickHolder.timeView.setFont(AppUtils.FontType.CALLIBRI, 0);
            clickHolder.valCol1 = (CustomTextviews) convertView.findViewById(R.id.col_val1);
            clickHolder.valCol2 = (CustomTextviews) convertView.findViewById(R.id.col_val2);
            clickHolder.valCol3 = (CustomTextviews) convertView.findViewById(R.id.col_val3);

            // The column titles, name and values get BEBAS once at inflation, but the name and
            // values are switched to CALLIBRI on every bind below, so only the column titles keep
            // BEBAS.
            clickHolder.titleCol1.setFont(AppUtils.FontType.BEBAS, 0);
            clickHolder.titleCol2.setFont(AppUtils.FontType.BEBAS, 0);
            clickHolder.titleCol3.setFont(AppUtils.FontType.BEBAS, 0);
            clickHolder.sectionNameView.setFont(AppUtils.FontType.BEBAS, 0);
            clickHolder.valCol1.setFont(AppUtils.FontType.BEBAS, 0);
            clickHolder.valCol2.setFont(AppUtils.FontType.BEBAS, 0);
            clickHolder.valCol3.setFont(AppUtils.FontType.BEBAS, 0);
            convertView.setTag(clickHolder);
        } else {
            clickHolder = (SectionViewHolder) convertView.getTag();
        }

        selectedSection = sections.get(position);

        clickHolder.sectionNameView.setFont(AppUtils.FontType.CALLIBRI, 0);
        clickHolder.valCol1.setFont(AppUtils.FontType.CALLIBRI, 0);
        clickHolder.valCol2.setFont(AppUtils.FontType.CALLIBRI, 0);
        clickHolder.valCol3.setFont(AppUtils.FontType.CALLIBRI, 0);
        clickHolder.sectionNameView.setText(selectedSection.getName());
        clickHolder.valCol1.setText(selectedSection.getValue1());
        clickHolder.valCol2.setText(selectedSection.getValue2());
        clickHolder.timeView.setText(selectedSection.getTime());
        // the time column is only shown in mode 0
        clickHolder.timeView.setVisibility(layoutMode == 0 ? View.VISIBLE : View.INVISIBLE);
        // A third value of "8" is shown as the text "one-fourth", and any other value is shown as
        // given.
        if (selectedSection.getValue3().equalsIgnoreCase("8")) {
            clickHolder.valCol3.setText("one-fourth");
        } else {
            clickHolder.valCol3.setText(selectedSection.getValue3());
        }

        // The white background is set again on each bind because the row view may be recycled.
        convertView.setBackgroundColor(Color.WHITE);
        if (sections.size() > 1) {
            // Because the detail is collapsed on every bind, a row that is scrolled away and back
            // shows collapsed again even if it was expanded.
            clickHolder.detailLayout.setVisibility(View.GONE);
            clickHolder.expandIndicator.setVisibility(View.VISIBLE);
            // The listener captures this row's holder and is replaced on every bind, so a recycled
            // row toggles its own detail layout.
            clickHolder.briefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isShown serves as the expanded state: when the detail is visible, a tap
                    // collapses it and brings back the indicator; otherwise the tap expands it and
                    // hides the indicator.
                    if (clickHolder.detailLayout.isShown()) {
                        clickHolder.expandIndicator.setVisibility(View.VISIBLE);
                        AppUtils.collapseView(clickHolder.detailLayout);
                    } else {
                        clickHolder.expandIndicator.setVisibility(View.GONE);
                        AppUtils.expandView(clickHolder.detailLayout);
                    }

                }
            });
        } else {
            // With a single section, the header and its click target are hidden, and the detail
            // layout keeps its inflated visibility.
            clickHolder.briefLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

}
