/*
 * Shows the plans of one option as grid cells, each with a label and a price. Tapping a cell turns
 * that plan into a single OrderItem, stores it as JSON under the "selectedPacks" preference, and
 * starts BuyPacksWalletWork. While showMore is true, the item count is capped at 3 until
 * setShowMore(false) reveals every plan. PlanListAdapter creates it and passes the collapse state
 * in.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.BuyPacksWalletWork;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.model.OrderItem;
import com.TalviMex.android.examprep.model.PlanItem;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class PlanGridAdapter extends RecyclerView.Adapter<PlanGridAdapter.PlanGridViewHolder> {

    Context context;
    List<PlanItem> plans;
    private int planType;
    /**
     * A value of 1 shows prices with "₹" and any other value shows "$".
     */
    private int currency;
    private String fallbackName;
    LayoutInflater inflater;
    private boolean showMore;

    PlanGridAdapter(Context context, List<PlanItem> plans, int planType, int currency, String fallbackName, boolean isShowMore) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not reach this grid.
        this.plans = new ArrayList<>(plans);
        this.planType = planType;
        this.currency = currency;
        this.fallbackName = fallbackName;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showMore = isShowMore;
        AppUtils.logMessage(AppUtils.LogLevel.e, "AllPlanGirdAdapter", "isShowMore=" + isShowMore);
    }

    public void setShowMore(boolean showMore) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "notifyData", "isShowMore=" + showMore);
        this.showMore = showMore;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(PlanGridViewHolder holder, final int position) {

        // Plan type 4 shows the plan name. Every other type shows months and desc joined through
        // the string_space_string resource.
        if (planType == 4) {
            holder.monthsText.setText(plans.get(position).getName());
        } else {
            holder.monthsText.setText(context.getResources().getString(R.string.string_space_string, plans.get(position).getMonths(), plans.get(position).getDesc()));
        }

        holder.priceText.setText(context.getResources().getString(R.string.string_space_string, currency == 1 ? "₹" : "$", AppUtils.formatPrice(plans.get(position).getPrice())));


        holder.rowLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter", "AllPlanGirdAdapter ");
                List<OrderItem> dataList = new ArrayList<>();
                OrderItem orderItem = new OrderItem();
                orderItem.setName(plans.get(position).getName());
                orderItem.setProductId(plans.get(position).getProductId());
                try {
                    // The price must be a plain integer string. For a value such as "499.00",
                    // parsing throws, and the handler calls onBackPressed on the context, which
                    // must then be a PacksActivity. The handler does not return, so the remaining
                    // fields are still set and the purchase screen still starts with the price
                    // unset.
                    orderItem.setPrice(Integer.parseInt(plans.get(position).getPrice()));
                } catch (NumberFormatException e) {
                    ((PacksActivity) PlanGridAdapter.this.context).onBackPressed();
                }
                orderItem.setPackDate(plans.get(position).getPackDate());
                orderItem.setGroupId(plans.get(position).getGroupId());
                orderItem.setMonths(plans.get(position).getMonths());
                // An empty or null pro_desc falls back to fallbackName, which PlanListAdapter
                // passes as the option's key.
                orderItem.setProDesc(!TextUtils.isEmpty(plans.get(position).getProDesc())?plans.get(position).getProDesc():fallbackName);
                dataList.add(orderItem);
                // The JSON is always a one-element array holding just the tapped plan.
                String data = new com.google.gson.Gson().toJson(dataList);
                PrefsHelper.putString(context, "selectedPacks", data);
                AppUtils.logMessage(AppUtils.LogLevel.e, "APGA", "json=" + data);
                context.startActivity(new Intent(context, BuyPacksWalletWork.class));
            }
        });
    }


    @Override
    public PlanGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.plans_single_grid, parent, false);
        PlanGridViewHolder mh = new PlanGridViewHolder(v);
        return mh;
    }


    @Override
    public int getItemCount() {
        AppUtils.logMessage(AppUtils.LogLevel.e, "getItemCount", "isShowMore=" + this.showMore);
        // With showMore true the count is fixed at 3 whatever the list size, so callers must pass
        // true only when there are at least 3 plans. PlanListAdapter does so only when there are
        // more than 3.
        return showMore ? 3 : plans.size();
    }

    public class PlanGridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayer;
        TextView monthsText;
        TextView priceText;

        public PlanGridViewHolder(View itemView) {
            super(itemView);
            rowLayer = (LinearLayout) itemView.findViewById(R.id.row_layer);

            monthsText = (TextView) itemView.findViewById(R.id.months);
            priceText = (TextView) itemView.findViewById(R.id.price);
        }
    }
}
