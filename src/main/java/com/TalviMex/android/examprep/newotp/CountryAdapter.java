/*
 * Creates row holders with an inflater built once from the context and fills each row's two text
 * views on bind. updateList swaps the held list reference and redraws all rows, so a filtered list
 * can replace the full one. Rows report taps only after setItemClickListener is called.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.Setting;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.List;

/**
 * Rows of CountryPicker: each country's name (the Setting's key) with its dial code (the value).
 * A tap reports the row's position in the list currently shown.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
    Context context;
    List<Setting> countries;
    /**
     * Built once in the constructor and reused by every onCreateViewHolder call.
     */
    LayoutInflater inflater;
    ItemClickListener itemClickListener;

    public CountryAdapter(Context context, List<Setting> countries) {
        this.context = context;
        this.countries = countries;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Shows the given list in place of the current one, e.g. the result of a search.
    public void updateList(List<Setting> list) {
        // Replaces the reference rather than copying, so the caller keeps sharing the list it
        // passes in.
        countries = list;
        // Rebinds every row, since no per-item change is computed; getItemCount then reads the new
        // list's size.
        notifyDataSetChanged();
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.country_list_row, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, int position) {
        holder.nameText.setText(countries.get(position).getKey());
        holder.codeText.setText(countries.get(position).getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time, which is -1 (RecyclerView.NO_POSITION) if the
                // row is being removed; the caller must look it up in whichever list updateList
                // last set.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, codeText;

        public CountryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.country_name);
            codeText = (TextView) itemView.findViewById(R.id.dial_code);
            // Style 0 equals Typeface.NORMAL, so both texts use the regular weight of the font.
            AppUtils.setTypefaceForView(context, nameText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
            AppUtils.setTypefaceForView(context, codeText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        }
    }
}
