/*
 * Backs a RecyclerView of pending orders, each row showing an HTML-rendered description, a date
 * and amount line, and an activate button. Button clicks go to an optional listener together with
 * the bound position. The adapter keeps its own copy of the orders list.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.PendingOrder;

import java.util.ArrayList;
import java.util.List;

public class PendingOrdersAdapter extends RecyclerView.Adapter<PendingOrdersAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView detail;
        Button activateButton;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.order_name);
            detail = (TextView) itemView.findViewById(R.id.order_detail);
            activateButton = (Button) itemView.findViewById(R.id.activate_btn);
        }

    }

    List<PendingOrder> items;
    LayoutInflater inflater;
    OnItemClickListener listener;


    public PendingOrdersAdapter(Context context, List<PendingOrder> items) {
        // A copy, so later changes to the caller's list are not seen by this adapter.
        this.items = new ArrayList<>(items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pending_orders_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // API 24 and up use the overload that takes flags, where 0 is legacy mode; older versions
        // only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.title.setText(Html.fromHtml(items.get(position).getDescription(), 0));
        } else {
            holder.title.setText(Html.fromHtml(items.get(position).getDescription()));
        }

        // Joins date and amount, so date text "X" and amount 500 give "X | Amount: 500".
        holder.detail.setText(items.get(position).getDate() + " | Amount: " + items.get(position).getAmount());

        // A new listener replaces the old one on each bind, so a recycled button reports the
        // position of the row it now shows.
        holder.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
