/*
 * Binds category rows for a drill-down category picker run by GenNewTestFragment, in one of two
 * row styles chosen by mainMode: a single-choice radio list, or checkable rows that can be opened.
 * Tapping an unticked row first saves this level's check states in the fragment. It then hands the
 * item's subcategory data to the ServerCallback with level + 1. Ticking or unticking a box adds or
 * removes the item in the fragment's selectedCatIds and selectedCatNames and refreshes the
 * fragment's count badge. selectedCategoryName and parentCategoryName are static, so every
 * instance shares and overwrites them.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ServerCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.fragments.GenNewTestFragment;
import com.TalviMex.android.examprep.model.CategoryItem;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.FontType;
import com.TalviMex.android.examprep.util.AppUtils.ViewType;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;

public class CategoryAdapter2 extends BaseAdapter implements ViewPager.OnPageChangeListener {
    /**
     * The rows to show. checked is sized once from this list in the constructor, so positions past
     * its first size would index beyond checked.
     */
    public ArrayList<CategoryItem> items;
    Context context;
    int level = 0;
    /**
     * Set only when a level-0 row is tapped and passed along on every deeper tap, so deeper levels
     * keep the root chosen by the last level-0 tap.
     */
    static String selectedCategoryName;
    ServerCallback listener;
    GenNewTestFragment fragment;
    /**
     * Each constructor overwrites this, so listeners from an older adapter read the key of the
     * newest one.
     */
    static String parentCategoryName;
    /**
     * In main mode, the row at checkedPosition shows mainChecked instead of the saved main
     * category.
     */
    int checkedPosition = 0;
    boolean mainMode = false, mainChecked = false;
    /**
     * True only while getView sets the box state, so the change listener repaints the row without
     * touching the selection lists.
     */
    private boolean bindingRow = false;
    /**
     * One flag per item, by position. A true entry blocks opening that row and is the box state
     * used when the id is not in selectedCatIds.
     */
    public boolean checked[];

    public CategoryAdapter2(Context c, String key, ArrayList<CategoryItem> items2, int level,
                            ServerCallback listener2, GenNewTestFragment fragme) {
        this.items = items2;
        fragment = fragme;
        this.context = c;
        this.level = level;
        parentCategoryName = key;
        listener = listener2;
        checked = new boolean[items.size()];
        // restore the saved check states of this level, if any
        try {
            // The saved list is copied only when the fragment holds any saved states; with none,
            // every entry keeps Java's default false.
            ArrayList<Boolean> selectionStatesArr = fragment.getSelectedState(parentCategoryName, this.level);
            if (fragment.selectionStates.size() > 0) {
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = selectionStatesArr.get(i);
                }
            }
        } catch (Exception e) {
            // If reading fails, for example a saved list shorter than the items makes get throw,
            // every entry is reset to false.
            if (fragment.selectionStates.size() > 0) {
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = false;
                }
            }

        }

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
        CategoryViewHolder holder;
        LayoutInflater li = LayoutInflater.from(context);

        // Main mode inflates a fresh row on every call and ignores convertView, so no holder is
        // reused here.
        if (mainMode) {
            convertView = li.inflate(R.layout.main_cat_list_item, parent, false);
            holder = new CategoryViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.list_item_text);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.single_selection);
            convertView.setTag(holder);
            String mainCatId = PrefsHelper.getString(context, "main_cat_id");
            // With checkedPosition 2 and mainChecked false, row 2 shows unchecked even if it
            // matches the preference. Any other row is checked only when its trimmed name equals
            // the saved main_cat_id ignoring case, so " Maths" matches "maths ".
            if (checkedPosition == position) {
                holder.radioButton.setChecked(mainChecked);
            } else {
                if (mainCatId.trim().equalsIgnoreCase(items.get(position).getName().trim())) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }
            holder.titleText.setText(items.get(position).getName());
        } else {
            if (convertView == null) {
                convertView = li.inflate(R.layout.gen_row, parent, false);
                holder = new CategoryViewHolder();
                holder.mainItemLayout = (RelativeLayout) convertView.findViewById(R.id.mainItemData);
                holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.gen_row_container);
                holder.iconView = (CustomTextviews) convertView.findViewById(R.id.navigation_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.listText);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.saveId);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.listCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            // Row 0 hands its box, title and icon views to static fields of GenNewTestFragment,
            // which hold whichever views were last bound at position 0.
            if (position == 0) {
                GenNewTestFragment.tutorialCheck = holder.checkBox;
                GenNewTestFragment.headerView = holder.titleText;
                GenNewTestFragment.titleTextView = holder.iconView;
            }
            holder.iconView.applyFont(FontType.ICON_FONT, Typeface.NORMAL);
            // Rows without subcategory data hide the icon, since there is no deeper level to open.
            if (items.get(position).getSubCategoryData().length() <= 0) {
                holder.iconView.setVisibility(View.GONE);
            } else {

                holder.iconView.setVisibility(View.VISIBLE);
            }

            // Replaced on every bind, so a recycled view acts on the position it now shows.
            holder.mainItemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An unticked row saves a snapshot of this level's check states under the
                    // parent key and level, the same pair the constructor reads back.
                    if (!checked[position]) {
                        ArrayList<Boolean> currentState = new ArrayList<Boolean>();
                        for (int i = 0; i < items.size(); i++) {
                            currentState.add(i, checked[i]);
                        }
                        fragment.storeSelection(parentCategoryName, level, currentState);
                        String cId = items.get(position).getId();
                        // At level 0 the root is the item id when the parent key contains
                        // "catlist", and the parent key itself otherwise. At deeper levels the
                        // static value is left as it is.
                        if (level == 0 && parentCategoryName.contains("catlist")) {
                            selectedCategoryName = items.get(position).getId();
                        } else if (level == 0 && !parentCategoryName
                                .contains("catlist")) {
                            selectedCategoryName = parentCategoryName;
                        }
                        // With subcategories, the listener gets the next level, the item's name,
                        // the root, its id and its data. Without them only a toast is shown.
                        if (items.get(position).getSubCategoryData().length() > 0) {
                            String catName = items.get(position).getName();
                            listener.onJsonReceived(level + 1, catName,
                                    selectedCategoryName, cId, items
                                            .get(position).getSubCategoryData());
                        } else {
                            AppUtils.showToast(context,
                                    context.getString(R.string.no_subcat_found));
                        }

                    } else {
                        AppUtils.showToast(context,
                                context.getString(R.string.cat_already_added));
                    }

                }
            });
            final CategoryViewHolder boundHolder = holder;
            // This is attached before the box state is set at the end of getView. A bind that
            // changes the box's state only updates the row's look in this listener.
            holder.checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            if (bindingRow) {
                                boundHolder.containerLayout.setBackgroundColor(isChecked ? Color.rgb(238, 238, 238) : Color.TRANSPARENT);
                                boundHolder.iconView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                                return;
                            }
                            // A box cannot be ticked while its parent key is already among the
                            // selected names, unless the key is exactly "catlist" ignoring case.
                            // The box is then set back to false.
                            if (GenNewTestFragment.selectedCatNames.contains(parentCategoryName) && !parentCategoryName.equalsIgnoreCase("catlist")) {
                                AppUtils.showToast(
                                        context,
                                        context.getString(R.string.parent_added));
                                boundHolder.checkBox.setChecked(false);
                            } else {
                                checked[position] = isChecked;
                                items.get(position).setSelected(isChecked);
                                if (isChecked) {
                                    boundHolder.containerLayout.setBackgroundColor(Color.rgb(238, 238, 238));
                                    boundHolder.iconView.setVisibility(View.GONE);
                                    // Both id and name are added when either one is missing. The
                                    // listener is then told the item's name, id and level through
                                    // onTimingDeleted.
                                    if (!fragment.selectedCatIds.contains(items.get(position).getId()) || !fragment.selectedCatNames.contains(items.get(position).getName())) {
                                        fragment.selectedCatIds
                                                .add(items.get(position).getId());

                                        fragment.selectedCatNames.add(items.get(position).getName());
                                    }
                                    listener.onTimingDeleted(items.get(position)
                                                    .getName(), items.get(position).getId(),
                                            level);
                                } else {
                                    boundHolder.containerLayout.setBackgroundColor(Color.TRANSPARENT);
                                    boundHolder.iconView.setVisibility(View.VISIBLE);
                                    // Each remove drops the first matching entry of its list. Any
                                    // exception is printed, and the count below is still
                                    // refreshed.
                                    try {
                                        fragment.selectedCatIds.remove(items
                                                .get(position).getId());
                                        fragment.selectedCatNames.remove(items.get(position)
                                                .getName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Empty hides the badge. Below ten the count is zero-padded, so 3
                                // shows "03", while 12 shows "12".
                                int count = fragment.selectedCatNames.size();
                                if (count == 0) {
                                    fragment.selectedCountView.setText("");
                                    fragment.selectedCountView
                                            .setVisibility(View.GONE);
                                } else {
                                    fragment.selectedCountView
                                            .setVisibility(View.VISIBLE);
                                    if (fragment.selectedCatNames.size() < 10) {
                                        fragment.selectedCountView
                                                .setText("0"
                                                        + fragment.selectedCatNames
                                                        .size());
                                    } else {
                                        fragment.selectedCountView
                                                .setText(fragment.selectedCatNames
                                                        .size()
                                                        + "");
                                    }
                                }

                            }


                        }
                    });
            String name = items.get(position).getName();
            String id = items.get(position).getId();
            holder.titleText.setText(name);
            holder.subtitleText.setText(id);
            AppUtils.setTypefaceForView(context, holder.titleText, ViewType.TEXTVIEW, FontType.CALLIBRI, Typeface.NORMAL);
            AppUtils.setTypefaceForView(context, holder.subtitleText, ViewType.TEXTVIEW, FontType.CALLIBRI, Typeface.NORMAL);
            // The flag surrounds setChecked so the listener above only repaints the row during
            // binding.
            bindingRow = true;
            // An id already in the fragment's selected ids shows ticked even when
            // checked[position] is false.
            if (fragment.selectedCatIds.contains(id)) {
                holder.checkBox.setChecked(true);

            } else {
                holder.checkBox.setChecked(checked[position]);
            }
            bindingRow = false;
        }
        return convertView;
    }

    /**
     * The ViewPager callbacks are empty, so page changes do nothing here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {

    }

    /**
     * radioButton is filled only in main mode; the other views only in checkable-row mode.
     */
    class CategoryViewHolder {
        TextView titleText;
        TextView subtitleText;
        RelativeLayout mainItemLayout;
        RelativeLayout containerLayout;
        CheckBox checkBox;
        RadioButton radioButton;
        CustomTextviews iconView;
    }


}
