/*
 * Shows the categories chosen in GenNewTestFragment, each row with its name, a question-count
 * EditText and a remove icon. Typed counts are kept in counts, one slot per category index. A
 * focus listener records which row is being edited in selectedIndex, and one shared TextWatcher
 * writes the field's text into that slot. In read-only mode the count field is hidden; otherwise
 * the field is shown and the remove icon is hidden. The remove handler edits the fragment's name
 * and id lists directly and updates the fragment's count badge and dialog.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.fragments.GenNewTestFragment;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class SelectedCatAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> categories;
    /**
     * Sized once from the constructor's list, one slot per category. Slots start as null, and
     * TextView.setText(null) shows an empty field.
     */
    public String[] counts;
    /**
     * The index of the row whose count field last gained focus, and the slot the shared watcher
     * writes to. It is 0 until any field takes focus.
     */
    private int selectedIndex = 0;
    boolean isReadOnly;
    GenNewTestFragment fragment;

    public SelectedCatAdapter(Context context, ArrayList<String> categories, boolean isReadOnly, GenNewTestFragment fragment) {

        this.context = context;
        this.categories = categories;
        this.isReadOnly = isReadOnly;
        this.fragment = fragment;
        counts = new String[categories.size()];

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        final SelectedCatHolder holder;
        if (view == null) {

            holder = new SelectedCatHolder();
            view = View.inflate(context, R.layout.selectedcats, null);
            holder.container = (RelativeLayout) view.findViewById(R.id.extcontainer);
            holder.categoryText = (TextView) view.findViewById(R.id.selectedCatText);
            holder.countInput = (EditText) view.findViewById(R.id.quesCount);
            holder.removeIcon = (ImageView) view.findViewById(R.id.remove);
            view.setTag(holder);
        } else {
            holder = (SelectedCatHolder) view.getTag();
        }

        // The first row asks for focus every time it is bound, so the keyboard input starts in the
        // first count field.
        if (i == 0) {
            holder.countInput.requestFocus();
        }

        if (isReadOnly) {
            holder.countInput.setVisibility(View.GONE);
            holder.container.setPadding(8, 0, 8, 0);
            holder.categoryText.setPadding(8, 0, 0, 0);
        } else {

            holder.countInput.setVisibility(View.VISIBLE);
            holder.removeIcon.setVisibility(View.GONE);
        }

        // Returning false lets the EditText still handle the touch itself, so the cursor and
        // keyboard work as usual.
        holder.countInput.setOnTouchListener(new View.OnTouchListener() {
            // Make the count field focusable once it is touched
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read before removal so it can still be passed to unselectCategory.
                // Both fragment lists are removed at index i, so they must stay in the same order
                // as this adapter's rows.
                String unselectCat = fragment.selectedCatIds.get(i);
                fragment.selectedCatNames.remove(i);
                fragment.selectedCatIds.remove(i);
                notifyDataSetChanged();

                fragment.unselectCategory(unselectCat);

                // When no categories remain, the badge is cleared and hidden and the dialog is
                // dismissed. Otherwise the badge shows the count with two digits, for example 7 as
                // "07" and 12 as "12".
                if (fragment.selectedCatNames.size() == 0) {
                    fragment.selectedCountView.setText("");
                    fragment.selectedCountView.setVisibility(View.GONE);
                    fragment.customizeStep1Dialog.dismiss();
                } else {
                    fragment.selectedCountView.setVisibility(View.VISIBLE);
                    fragment.selectedCountView.setText(fragment.selectedCatNames.size() < 10 ? "0" + fragment.selectedCatNames.size() : "" + fragment.selectedCatNames.size());
                }
            }
        });
        // The watcher is detached before the stored count is loaded. Otherwise setText would fire
        // onTextChanged and write this text into the focused row's slot, which may belong to a
        // different row. It is attached again after setText.
        holder.countInput.removeTextChangedListener(textWatcher);

        holder.countInput.setText(counts[i]);
        holder.countInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectedIndex = i;
                }
            }
        });
        holder.countInput.addTextChangedListener(textWatcher);
        holder.categoryText.setText(categories.get(i));
        AppUtils.setTypefaceForView(context, holder.categoryText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        return view;
    }

    /**
     * One watcher is shared by every row and cannot tell which field fired. It relies on
     * selectedIndex, which the focus listener sets, to choose the slot in counts.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            counts[selectedIndex] = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    static class SelectedCatHolder {
        TextView categoryText;
        EditText countInput;
        ImageView removeIcon;
        RelativeLayout container;

    }
}
