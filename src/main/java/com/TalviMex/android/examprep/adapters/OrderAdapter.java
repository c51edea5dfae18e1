/*
 * Builds list rows for orders, each showing name, date, a currency-formatted price, a cancel icon
 * and a details link. The adapter works on its own copy of the orders. Cancel clicks go to an
 * optional listener with the row layout and position, and removeItem drops a row from the copy and
 * refreshes the list. Tapping the details link opens the order's details in a web dialog.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.OrderItem;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    /**
     * Receives cancel-icon clicks; the view passed is the row layout, not the icon itself.
     */
    public interface OnCancelListener {
        public abstract void onCancel(View view, int position);
    }

    public class ViewHolder {

        TextView orderName;
        TextView orderDate;
        TextView orderPrice;
        CustomTextviews crossIcon;
        TextView viewDetails;
        LinearLayout row;

    }

    List<OrderItem> items;
    Context context;
    LayoutInflater inflater2;
    OnCancelListener listener;



    public OrderAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        // Copied, so removeItem never changes the caller's list and later changes to the caller's
        // list do not show here.
        this.items = new ArrayList<>(items);
        inflater2 = LayoutInflater.from(context);
    }

    /**
     * The refresh re-runs getView for visible rows, which rebinds the click handlers so their
     * captured positions match the shortened list.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public void setOnCancelListener(OnCancelListener l) {
        this.listener = l;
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
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        if (view == null) {
            view = inflater2.inflate(R.layout.order_custom_row, parent, false);
            holder = new ViewHolder();
            holder.orderName = (TextView) view.findViewById(R.id.order_name);
            holder.orderDate = (TextView) view.findViewById(R.id.order_date);
            holder.orderPrice = (TextView) view.findViewById(R.id.order_price);
            holder.crossIcon = (CustomTextviews) view.findViewById(R.id.cross_icon);
            holder.viewDetails = (TextView) view.findViewById(R.id.view_details);
            holder.row = (LinearLayout) view.findViewById(R.id.mRow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set on every bind, whether the row is new or recycled.
        holder.crossIcon.setTypeface(AppUtils.loadTypeface(context, AppUtils.FontType.EXAMPREP));
        holder.orderDate.setText(items.get(position).getDate());
        holder.orderName.setText(items.get(position).getName());

        // The price is treated as a whole number: "1250" becomes "1250.00", parses to 1250.0 and
        // shows as "1,250.00". A price string that already has a decimal point, or is not numeric,
        // throws NumberFormatException here. Zero formats as ".00" because the pattern needs no
        // integer digit.
        double orderPrice = Double.parseDouble(items.get(position).getPrice() + ".00");
        DecimalFormat format = new DecimalFormat("#,###.00");
        String formatted = format.format(orderPrice);
        AppUtils.logMessage(AppUtils.LogLevel.e, "OrderAdapter", "formatted=" + formatted);
        // A stored currency type of 1 selects the rupee sign; any other value gives a dollar sign.
        String currency = PrefsHelper.getInt(context, "currency_type") == 1 ? "₹" : "$";
        holder.orderPrice.setText(currency + formatted);

        final ViewHolder boundHolder = holder;
        holder.crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The position is the one captured when this row was last bound.
                    listener.onCancel(boundHolder.row, position);
                }
            }
        });

        // Null or empty details hide the link, so its click handler below only fires for rows that
        // have details.
        holder.viewDetails.setVisibility(TextUtils.isEmpty(items.get(position).getDetails()) ? View.GONE :
                View.VISIBLE);

        holder.viewDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showWebAlertDialog(context, items.get(position).getName(), items.get(position).getDetails());
            }
        });

        return view;
    }

}
