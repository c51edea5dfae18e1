/*
 * Builds menu rows from a list of labels, with optional left icons, an optional text colour, and
 * either a background resource or one of six strip colours cycling by position. In multi-select
 * mode each row shows a checkbox whose changes keep selectedLabels and selectedPositions in step.
 * Otherwise the row shows an icon-font glyph. useList picks labelList or the labels array for
 * getCount and getItem, and the shown constructor always sets it.
 */
package com.TalviMex.android.examprep.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.AppUtils.FontType;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    ArrayList<String> labelList;
    LayoutInflater inflater;
    Context context;
    String[] labels;
    int[] icons;
    int backgroundRes = 0;
    int textColor;
    /**
     * getView does not read useList; it picks its label source by checking labelList for null.
     */
    boolean useList = false, multiSelect = false;

    /**
     * Parallel lists: entry i of selectedPositions is the position of selectedLabels entry i.
     */
    ArrayList<String> selectedLabels;
    ArrayList<Integer> selectedPositions;

    /**
     * Six strip colours used in turn by position.
     */
    int[] stripColors = new int[]{R.color.strip1, R.color.strip2, R.color.strip3, R.color.strip4, R.color.strip5, R.color.strip6};

    public MenuAdapter(Context context, int[] icons, ArrayList<String> labelList, int bgRes, int textCol) {
        useList = true;
        this.labelList = labelList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.icons = icons;
        backgroundRes = bgRes;
        textColor = textCol;
    }

    @Override
    public int getCount() {
        if (useList) {
            return labelList.size();
        } else {
            return labels.length;
        }

    }

    @Override
    public Object getItem(int position) {
        if (useList) {
            return labelList.get(position);
        } else {
            return labels[position];
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The font is loaded from assets on every getView call.
        Typeface lh = Typeface.createFromAsset(context.getAssets(),
                "fonts/webly.ttf");
        MenuViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menurow, parent, false);
            holder = new MenuViewHolder();
            holder.rowLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relRowParent);
            holder.titleView = (CustomTextviews) convertView
                    .findViewById(R.id.menuite);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheck);
            holder.arrowView = (CustomTextviews) convertView
                    .findViewById(R.id.navy_arrow);
            // The mode is applied only when a row view is created, so a recycled view keeps the
            // mode it was built with.
            if (multiSelect) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                // Attached once per created view, so the position it captures is the one that view
                // was first bound at.
                holder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    selectedPositions.add(position);
                                    selectedLabels.add(labels[position]);
                                } else {
                                    // Walks backward so removals do not shift indexes not yet
                                    // visited. Every label matching ignoring case goes, so
                                    // unticking "a" removes both "A" and "a".
                                    for (int i = selectedLabels.size() - 1; i >= 0; i--) {
                                        if (labels[position]
                                                .equalsIgnoreCase(selectedLabels.get(i))) {
                                            selectedLabels.remove(i);
                                            // i is an int, so this removes by index, keeping both
                                            // lists aligned.
                                            selectedPositions.remove(i);
                                        }
                                    }
                                    selectedLabels.trimToSize();
                                    selectedPositions.trimToSize();
                                }

                            }
                        });
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setText(context.getString(R.string.navigation_icon));
                holder.arrowView.applyFont(FontType.ICON_FONT, Typeface.NORMAL);
            }
            // A value of 0 leaves the layout's text colour. A colour int with full alpha is
            // negative as an int.
            if (textColor != 0) {
                holder.titleView.setTextColor(textColor);
            }

            convertView.setTag(holder);

        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        // icons needs an entry for every position. Zeros leave the top, right and bottom drawables
        // empty.
        if (icons != null) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(
                    icons[position], 0, 0, 0);
            holder.titleView.setCompoundDrawablePadding(5);
        }

        holder.titleView.setTypeface(lh);
        if (labelList != null) {
            holder.titleView.setText(labelList.get(position));
        } else {
            holder.titleView.setText(labels[position]);
        }
        holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        // A background set here is used instead of the strip colour set below.
        if (backgroundRes > 0) {
            holder.rowLayout.setBackgroundResource(backgroundRes);
        }
        // Even rows get light grey and odd rows white, so position 3 is white.
        if (position % 2 == 0){
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else{
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // Position 7 uses stripColors[7 % 6], which is strip2.
        if (backgroundRes <= 0) {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context,stripColors[position % 6]));
        }
        return convertView;
    }

    static class MenuViewHolder {
        RelativeLayout rowLayout;
        CustomTextviews titleView, arrowView;
        CheckBox checkBox;
    }
}
