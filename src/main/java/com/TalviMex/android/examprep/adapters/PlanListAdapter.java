/*
 * Shows a list of plan options, each row holding an HTML header and footer in WebViews above a
 * nested grid of plans. The plans are parsed from a JSON array string returned by the option's
 * getType. An option with more than 3 plans starts collapsed: its grid shows 3 cells plus a
 * view-more bar, and tapping the bar expands it. Expanded options are recorded in an identity set
 * so a later rebind keeps them open. Each option's selected flag carries the collapse state from
 * onBindViewHolder into bindPlanGrid and the nested PlanGridAdapter.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.OptionItem;
import com.TalviMex.android.examprep.model.PlanItem;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {
    Context context;
    public List<OptionItem> plans;
    private LayoutInflater inflater;
    OnPlanClickListener listener;
    /**
     * The grid has 3 columns, which matches the 3 cells a collapsed PlanGridAdapter shows, so a
     * collapsed grid is exactly one row.
     */
    private int spanCount = 3;
    private int currency;
    /**
     * Membership is by object identity, so options are tracked independently of any equals
     * override. Shown code only adds entries, so an option once expanded stays expanded while this
     * adapter lives.
     */
    private final Set<OptionItem> expandedOptions = Collections.newSetFromMap(new IdentityHashMap<OptionItem, Boolean>());

    public PlanListAdapter(Context context, List<OptionItem> items, int currency) {
        this.context = context;
        this.plans = items;
        this.currency = currency;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    class PlanViewHolder extends RecyclerView.ViewHolder {
        WebView headerView, footerView;
        RecyclerView gridView;
        LinearLayout viewMoreLayer;
        TextView viewMoreText;

        public PlanViewHolder(View itemView) {
            super(itemView);
            headerView = (WebView) itemView.findViewById(R.id.wVHeader);
            footerView = (WebView) itemView.findViewById(R.id.wVFooter);
            gridView = (RecyclerView) itemView.findViewById(R.id.rVGrid);
            LinearLayout footerLayer = (LinearLayout) itemView.findViewById(R.id.footerLayer);
            viewMoreLayer = (LinearLayout) itemView.findViewById(R.id.viewMoreLayer);
            viewMoreText = (TextView) itemView.findViewById(R.id.viewMore);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position is reported, which can be
                    // RecyclerView.NO_POSITION (-1) during removal.
                    if (listener != null) listener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public interface OnPlanClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Builds PlanItems from the option's JSON array. Every object must carry group_id, months,
     * price, product_id, pack_date, name and desc, while pro_desc defaults to "". Malformed JSON
     * or any missing key is logged and returns null, discarding the items parsed so far.
     */
    private List<PlanItem> parsePlans(int pos) {
        List<PlanItem> plans = null;
        try {
            plans = new ArrayList<>();
            // this.plans is the option list here. The local plans above shadows it.
            JSONArray dataArray = new JSONArray(this.plans.get(pos).getType());
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject plansData = dataArray.getJSONObject(i);
                PlanItem item = new PlanItem();
                item.setGroupId(plansData.getString("group_id"));
                item.setMonths(plansData.getString("months"));
                item.setPrice(plansData.getString("price"));
                item.setProductId(plansData.getString("product_id"));
                item.setPackDate(plansData.getString("pack_date"));
                item.setName(plansData.getString("name"));
                item.setProDesc(plansData.has("pro_desc")?plansData.getString("pro_desc"):"");
                item.setDesc(plansData.getString("desc"));
                plans.add(item);
            }
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "getGridList", "e=" + e.toString());
            plans = null;
        }
        return plans;
    }

    private void bindPlanGrid(final PlanViewHolder holder, List<PlanItem> items, int planType, String fallbackName, final int position) {

        RecyclerView rView = holder.gridView;
        // The option's selected flag is passed as showMore, so a collapsed option's grid starts
        // with 3 cells.
        final PlanGridAdapter adapter = new PlanGridAdapter(context, items, planType, currency, fallbackName, this.plans.get(position).isSelected());
        rView.setAdapter(adapter);
        rView.setLayoutManager(new GridLayoutManager(context, spanCount));
        rView.setNestedScrollingEnabled(false);
        // Example: 5 plans on a collapsed option show 3 cells and the bar. Tapping the bar shows
        // all 5. With 3 or fewer plans, or once expanded, the bar stays hidden.
        if (items.size() > spanCount && this.plans.get(position).isSelected()) {
            holder.viewMoreLayer.setVisibility(View.VISIBLE);
            holder.viewMoreLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar is hidden and the flag cleared before recording the expansion and
                    // refreshing the grid, so the next bind of this row sees it expanded and
                    // builds a full grid.
                    holder.viewMoreLayer.setVisibility(View.GONE);
                    plans.get(position).setSelected(false);
                    expandedOptions.add(plans.get(position));
                    adapter.setShowMore(false);
                }
            });
        } else {
            holder.viewMoreLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Configures a WebView and loads the given HTML string as text/html.
     */
    private void loadHtml(WebView view, String desc) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no text selection or context menu
                // appears.
                return true;
            }
        });
        view.getSettings().setDefaultFontSize(12);
        view.setLongClickable(false);
        view.setVerticalScrollBarEnabled(true);
        view.getSettings().setBuiltInZoomControls(false);
        view.loadData(desc, "text/html", null);
    }


    @Override
    public void onBindViewHolder(PlanViewHolder holder, final int position) {
        OptionItem option = plans.get(position);
        // The header is built from key + description, and the footer from the option's name, its
        // footer text. The footer is shown only when that text is non-empty.
        loadHtml(holder.headerView, option.getKey() + option.getDescription());
        if (option.getName().isEmpty()) {
            holder.footerView.setVisibility(View.GONE);
        } else {
            holder.footerView.setVisibility(View.VISIBLE);
            loadHtml(holder.footerView, option.getName());
        }
        holder.footerView.setVisibility(option.getName().isEmpty() ? View.GONE : View.VISIBLE);

        // This local list shadows the option list, so the option list is reached as this.plans
        // below.
        final List<PlanItem> plans = parsePlans(position);
        if (plans != null && plans.size() > 0) {
            // A card with more than 3 plans starts collapsed until the user expands it.
            this.plans.get(position).setSelected(plans.size() > 3 && !expandedOptions.contains(option));
            // The option's position value is passed as the grid's plan type and its key as the
            // fallback product description.
            bindPlanGrid(holder, plans, option.getPosition(), option.getKey(), position);
        } else {
            // When there are no plans or parsing failed, the option is treated as expanded and the
            // view-more bar is hidden.
            this.plans.get(position).setSelected(false);
            holder.viewMoreLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.all_plan_row, parent, false);
        PlanViewHolder mh = new PlanViewHolder(v);
        return mh;
    }


    @Override
    public int getItemCount() {
        return plans.size();
    }


}
