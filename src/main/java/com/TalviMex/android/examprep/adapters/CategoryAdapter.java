/*
 * Shows a mixed list of subjects in a RecyclerView, where each item that has a heading becomes a
 * section header row and every other item becomes a subject row. The constructor scans the list
 * once and stores a header flag for each position. getItemViewType turns that flag into view type
 * 1 or 0, onCreateViewHolder inflates the matching layout, and the view holder looks up only the
 * views that layout has. Clicks go to the listener given to setListener, with a third argument of
 * 2 for a subject row and 1 for a header's view-all link.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.Subject;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Entry i is TRUE when items[i] has a heading. The list is filled only in the constructor, so
     * the items list must keep the same positions afterward for view types to line up.
     */
    List<Boolean> headerFlags = new ArrayList<>();
    /**
     * When 1, header rows show their view-all link; any other value hides it.
     */
    int mode;
    /**
     * Given through setListener and called directly by the row and view-all click handlers.
     */
    OnItemClickListener listener;
    List<Subject> items = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    public CategoryAdapter(Context context, List<Subject> items, int mode) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        // items that carry a heading are shown as section headers
        for (int i = 0; i < this.items.size(); i++){
            if (items.get(i).getHeading() == null) {
                headerFlags.add(Boolean.FALSE);
            } else {
                headerFlags.add(Boolean.TRUE);
            }
        }
    }
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Header rows fill only the heading views and subject rows fill only the name and the
        // letter badge, matching the views the holder looked up for each type.
        if (headerFlags.get(position)) {
            holder.categoryHeading.setText(items.get(position).getHeading().getTitle());
            holder.categoryHeading.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            if (mode == 1) {
                holder.viewAll.setVisibility(View.VISIBLE);
            } else {
                holder.viewAll.setVisibility(View.GONE);
            }
        }else {
            holder.gkHeading.setText(items.get(position).getName());
            holder.gkHeading.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            // The badge shows the name's first character if it is a letter or digit, otherwise the
            // second one: "#Maths" shows "M" and "2D Shapes" shows "2".
            char nameChar = items.get(position).getName().charAt(0);
            if (Character.isDigit(nameChar) || Character.isLetter(nameChar)) {
                holder.txtHeading.setText(items.get(position).getName().charAt(0) + "");
            } else {
                holder.txtHeading.setText(items.get(position).getName().charAt(1) + "");
            }

            // Badge colour cycles through six strip colours by adapter position, with headers
            // counted too: positions 0 and 6 get strip1, position 7 gets strip2.
            switch (position % 6) {
                case 0:
                    holder.txtHeading.setBackgroundColor(ContextCompat.getColor(context, R.color.strip1));
                    break;
                case 1:
                    holder.txtHeading.setBackgroundColor(ContextCompat.getColor(context, R.color.strip2));
                    break;
                case 2:
                    holder.txtHeading.setBackgroundColor(ContextCompat.getColor(context, R.color.strip3));
                    break;
                case 3:
                    holder.txtHeading.setBackgroundColor(ContextCompat.getColor(context, R.color.strip4));
                    break;
                case 4:
                    holder.txtHeading.setBackgroundColor(ContextCompat.getColor(context, R.color.strip5));
                    break;
                case 5:
                    holder.txtHeading.setBackgroundColor(ContextCompat.getColor(context, R.color.strip6));
                    break;
                default:
                    break;
            }

            holder.txtHeading.setFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The plain row layout is inflated first, so a view type other than 0 or 1 still gets a
        // view; the switch then picks the layout for the type.
        View itemView = inflater.inflate(R.layout.gk_list_row, parent, false);
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.gk_list_row, parent, false);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.gklistheader, parent, false);
                break;
        }
        return new CategoryViewHolder(itemView, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int viewType);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only two of these are set in each holder: gkHeading and txtHeading for type 0,
         * categoryHeading and viewAll for type 1; the other two stay null.
         */
        CustomTextviews gkHeading, txtHeading, viewAll, categoryHeading;
        public CategoryViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    gkHeading = (CustomTextviews) itemView.findViewById(R.id.gk_heading);
                    txtHeading = (CustomTextviews) itemView.findViewById(R.id.txt_heading);
                    // The whole subject row is clickable and reports its current adapter position
                    // with type 2.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAdapter().listener.onItemClick(v, getAdapterPosition(),2);
                        }
                    });
                    break;
                case 1:
                    categoryHeading = (CustomTextviews) itemView.findViewById(R.id.categoryheading);
                    viewAll = (CustomTextviews) itemView.findViewById(R.id.categoryViewAll);
                    // The header row is given full width and wrapped height so it spans the list.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    // On a header only the view-all link is clickable, and it reports the position
                    // with type 1.
                    viewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAdapter().listener.onItemClick(v, getAdapterPosition(),1);

                        }
                    });
                    break;
            }
        }

        /**
         * Lets the click handlers reach the outer adapter's listener field.
         */
        private CategoryAdapter getAdapter() {
            return CategoryAdapter.this;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means a header row and 0 a subject row; onCreateViewHolder and the view holder
        // switch on these same values.
        if (headerFlags.get(position)) {
            return 1;
        }else {
            return 0;
        }
    }
}
