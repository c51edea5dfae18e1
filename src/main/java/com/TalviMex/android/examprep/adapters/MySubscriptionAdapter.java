/*
 * Binds a list of MyProduct subscriptions to RecyclerView rows that show the pack name, its dates
 * and a wrapped set of category tags, plus a Details/Hide toggle. The toggle state is stored on
 * each MyProduct, so a recycled row shows the right state after rebinding. Tags are built from
 * each product's JSON categories array and packed into horizontal rows that wrap against the
 * display width. As a ResultCallback, onResult parses a JSON server reply, saves up to two
 * returned categories and the main category through PrefsHelper, then starts NewDashboard and
 * finishes the host Activity. The context must be an Activity, and catId, catName and their key
 * fields must be set before a result arrives.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.fragments.MyProductsFragment;
import com.TalviMex.android.examprep.model.Category;
import com.TalviMex.android.examprep.model.MyProduct;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for my product list
 */
public class MySubscriptionAdapter extends RecyclerView.Adapter<MySubscriptionAdapter.RowViewHolder> implements ResultCallback {

    /**
     * Must be an Activity: onBindViewHolder casts it to reach the WindowManager, and onResult
     * casts it to call finish().
     */
    Context context;
    ArrayList<MyProduct> items;
    List<Category> selectedCategories;
    /**
     * Only passed to AppUtils.reportCrashWithParams when a server reply fails to parse as JSON.
     */
    FormBody.Builder requestHandler;
    /**
     * Compared case-insensitively against each returned cat_id to decide which category becomes
     * main_cat_id and main_cat_name.
     */
    String catId;
    String catName;
    /**
     * Preference keys under which catId and catName are written when a result reports success.
     */
    String catIdKey;
    String catNameKey;

    /**
     * Keeps the caller's list by reference, so showingDetails flags set from row clicks are
     * written into that same list.
     */
    public MySubscriptionAdapter(Context context, ArrayList<MyProduct> items) {
        this.context = context;
        this.items = items;
        this.selectedCategories = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, final int position) {

        // Each bind reads the product at this position fresh, so recycled holders never keep text
        // from an earlier product.
        holder.packName.setText(items.get(position).getPackName());
        holder.activationDate.setText(items.get(position).getActivationDate());
        holder.validDate.setText(items.get(position).getValidDate());

        // Holders are recycled, so tag rows from a previous bind must be cleared first; otherwise
        // old tags would pile up under the new product.
        holder.tagViews.removeAllViews();

        LinearLayout ll = new LinearLayout(context);
                     /* Setting it`s orientation */
        ll.setOrientation(LinearLayout.HORIZONTAL);
                     /* Setting it`s height and width */
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // removeAllViews has just run, so the child count below is zero and this first row is
        // always added as the starting tag row.
        ll.setLayoutParams(LLParams);
        //Add the first row
        if (holder.tagViews.getChildCount() <= 0) {
            holder.tagViews.addView(ll);
        }

        /* Setting layout parameters for margin */
        final LinearLayout.LayoutParams tagViewsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and the padding below are raw pixel values, not density-scaled.
        tagViewsParams.setMargins(5, 5, 5, 5);
        /* Getting device`s max available width */
        WindowManager wm = ((Activity) context).getWindowManager();
        int screenWidth;
        Point size = new Point();
        int width = 0;
        // API 13 and later read the size through Display.getSize; older devices fall back to
        // DisplayMetrics.widthPixels. Both give the full display width in pixels, which is the
        // wrap limit for tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
            screenWidth = width;
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            width = metrics.widthPixels;
            screenWidth = width;
        }
        try {
            JSONArray itemsArray = items.get(position).getCategories();
            // With an empty categories array no tags are built and the catUnlocked label is
            // hidden; any non-empty array shows it.
            if(itemsArray.length()==0)
            {
                holder.catUnlocked.setVisibility(View.GONE);
            }
            else
                holder.catUnlocked.setVisibility(View.VISIBLE);

            // Each category object needs "name" and "cat_id". A missing key throws JSONException,
            // which the outer catch swallows: tags after that point are not added, but binding
            // continues with the details toggle.
            for (int i = 0; i < itemsArray.length(); i++) {
                final JSONObject obj = itemsArray.getJSONObject(i);
                Category category = new Category();
                category.setName(obj.getString("name"));
                category.setCatId(obj.getString("cat_id"));
                selectedCategories.add(category);
                final String catName = obj.getString("name");
                final String catCode = obj.getString("cat_id");

                // Tries the existing tag rows in order and puts the tag into the first row that
                // passes the width test; otherwise, at the last row, it starts a new row. A break
                // after placing ensures each tag goes into one row only.
                for (int buttCounter = 0; buttCounter < holder.tagViews.getChildCount(); buttCounter++) {
                    final LinearLayout currentLL = (LinearLayout) holder.tagViews.getChildAt(buttCounter);

                    TextView tv = new TextView(context);
                    AppUtils.setTypefaceForView(context, tv, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

                    tv.setText(catName);
                    tv.setLayoutParams(tagViewsParams);
                    tv.setPadding(10, 5, 10, 5);
                    tv.setBackgroundColor(Color.rgb(238, 238, 238));
                    // Registering its onClick Listener
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }

                    });

                    /*
                     * Now simply add this TextView to current LinearLayout
					 * child if it fits, otherwise set it on next line
					 */
                    currentLL.measure(0, 0);
                    // measure(0, 0) gives the row's wrap-content width before layout. A tag is
                    // added while the remaining width exceeds the row's width, which means while
                    // the row is under half the screen. For example, with screenWidth 1080 and a
                    // row 400 wide, 680 > 400 and the tag is added. With a row 600 wide, 480 <
                    // 600, so if it is the last row a new row is created.
                    int remainingWidth = screenWidth - currentLL.getMeasuredWidth();
                    try {
                        if (remainingWidth > currentLL.getMeasuredWidth()) {
                            currentLL.addView(tv);
                            currentLL.invalidate();
                            break;

                        } else if (buttCounter == holder.tagViews.getChildCount() - 1
                                && remainingWidth < currentLL.getMeasuredWidth()) {
                            // This is last childView of the tagViewsgGroup, so it`s time to add next
                            // line!
                            LinearLayout rowLL = new LinearLayout(context);
                            rowLL.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams rowLLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            rowLL.setLayoutParams(rowLLParams);
                            rowLL.addView(tv);
                            // The new row joins the tag container, and the break leaves the loop
                            // before the grown child count is read again.
                            holder.tagViews.addView(rowLL);
                            rowLL.invalidate();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
        }
        // Asks the container to redraw after the rows and tags added above.
        holder.tagViews.invalidate();


        // Restores the toggle from the model rather than from the view, because the holder may
        // last have shown a different product.
        if (items.get(position).isShowingDetails())
        {
            holder.packDetails.setVisibility(View.VISIBLE);
            holder.detailsButton.setText("Hide");
        }
        else
        {
            holder.packDetails.setVisibility(View.GONE);
            holder.detailsButton.setText("Details");
        }


        AppUtils.setTypefaceForView(context, holder.detailsButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);

        // position is captured when the row is bound, so the click updates the product that was
        // bound to this holder at that time.
        holder.detailsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toggle decides from the button's current text (case-insensitive "DETAILS")
                // and then flips the view and the model flag together, keeping the two in step.
                if(holder.detailsButton.getText().toString().equalsIgnoreCase("DETAILS"))
                {
                    holder.detailsButton.setText("Hide");
                    holder.packDetails.setVisibility(View.VISIBLE);
                    items.get(position).setShowingDetails(true);
                }
                else
                {
                    holder.detailsButton.setText("Details");
                    holder.packDetails.setVisibility(View.GONE);
                    items.get(position).setShowingDetails(false);
                }

                // Rebinding every row re-runs onBindViewHolder, which rebuilds the tags and
                // reapplies each product's stored toggle state.
                notifyDataSetChanged();

            }
        });




    }

    /**
     * Create Holder
     *
     * @param parent   - ViewGroup
     * @param viewType - Integer
     * @return
     */
    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(context).inflate(R.layout.my_subscription_row, parent,
                false);
        return new RowViewHolder(v);
    }

    /**
     * Item count returner
     *
     * @return - integer
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row holder definition
     */
    public class RowViewHolder extends RecyclerView.ViewHolder
    {
        Button detailsButton;
        CustomTextviews packName;
        CustomTextviews activationDate;
        CustomTextviews validDate;
        LinearLayout tagViews;
        CustomTextviews catUnlocked;
        LinearLayout packDetails;

        /**
         * Looks up each child once per holder so binding does not repeat findViewById; the casts
         * assume these ids have these view types in my_subscription_row.
         */
        public RowViewHolder(View view)
        {
            super(view);
            detailsButton =(Button) view.findViewById(R.id.details);
            packName = (CustomTextviews) view.findViewById(R.id.pack_name);
            packDetails = (LinearLayout) view.findViewById(R.id.pack_details);
            activationDate = (CustomTextviews) view.findViewById(R.id.activation_date);
            validDate = (CustomTextviews) view.findViewById(R.id.valid_date);
            tagViews = (LinearLayout) view.findViewById(R.id.tagviews);
            catUnlocked = (CustomTextviews) view.findViewById(R.id.cat_unlocked);

        }
    }

    /**
     * An empty reply shows an error snackbar. Otherwise the JSON must have an int "success": a
     * value of 1 runs the category update and navigation, and any other value toasts the server's
     * "message".
     */
    @Override
    public void onResult(String value, AppUtils.ApiRequestType requestType) {

        Intent intent;

        // Dismissed first, so the loading dialog closes on every outcome, including failures.
        AppUtils.dismissLoadingDialog();

        if (value.toString().isEmpty()) {
            AppUtils.showSuccessSnackbar(MyProductsFragment.commonListLayout, "An error occurred! Please try again.");
        } else {

            try {

                JSONObject result = new JSONObject(value);
                int ret = result.getInt("success");

                if (ret == 1) {

                    // Update the categories
                    String message = result.getString("message");


                    AppUtils.showToast(context, message);

                    // The caller's chosen category is stored under its keys before the returned
                    // list is processed.
                    PrefsHelper.putString(context, catIdKey, catId
                    );

                    PrefsHelper.putString(context, catNameKey, catName
                    );
                    JSONArray categories = result.getJSONArray("categories");

                    intent = new Intent(context, NewDashboard.class);

                    // Only indices 0 and 1 are used, writing cat1_* and cat2_* preferences. With
                    // three returned categories, the third is ignored.
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject resultArray = categories.getJSONObject(i);
                        if (i == 0) {
                            // An empty cat_id leaves any stored cat1_id unchanged, but the name,
                            // flags and class are still overwritten.
                            if (!resultArray.getString("cat_id").equals("")) {
                                PrefsHelper.putString(context, "cat1_id", resultArray.getString("cat_id")
                                );
                            }

                            PrefsHelper.putString(context, "cat1_name", resultArray.getString("cat_name")
                            );

                            PrefsHelper.putInt(context, "cat1_show_gk",
                                    resultArray.getInt("cat_show_gk"));


                            PrefsHelper.putString(context, "cat1_show_tg",
                                    resultArray.getString("show_tg")
                            );
                            //Save Show alert same as gk
                            PrefsHelper.putInt(context,"cat1_show_exam_notification",
                                    resultArray.getInt("cat_show_alert")

                            );

                            // The main category is copied from the stored cat1 values just
                            // written, so main_cat_id follows whichever returned category matches
                            // catId.
                            if (catId.equalsIgnoreCase(resultArray.getString("cat_id"))) {

                                PrefsHelper.putString(context, "main_cat_id", PrefsHelper.getString(context, "cat1_id"));
                                PrefsHelper.putString(context, "main_cat_name", PrefsHelper.getString(context, "cat1_name"));
                            }

                            PrefsHelper.putString(context, "cat1_class_id",
                                    resultArray.has("class_name") ? resultArray.getString("class_name") : "na");
                            // When a second category exists, its branch writes the same extra keys
                            // again, so the dashboard receives the second category's flags.
                            intent.putExtra("ischallenge", false);
                            // The flags are normalised to 0 or 1: any nonzero gk or alert value
                            // becomes 1, and show_tg becomes 0 only for the exact string "0".
                            if (PrefsHelper.getInt(context, "cat1_show_gk") == 0) {
                                intent.putExtra("show_gk", 0);
                            } else {
                                intent.putExtra("show_gk", 1);
                            }
                            if (PrefsHelper.getString(context, "cat1_show_tg").equals("0")) {
                                intent.putExtra("show_tg", 0);
                            } else {
                                intent.putExtra("show_tg", 1);
                            }
                            if (PrefsHelper.getInt(context, "cat1_show_exam_notification") == 0) {
                                intent.putExtra("show_ealert", 0);
                            } else {
                                intent.putExtra("show_ealert", 1);
                            }
                        }

                        // Mirrors the first-category branch under cat2_* keys, writing "na" as the
                        // class when class_name is absent.
                        if (i == 1) {
                            if (!resultArray.getString("cat_id").equals("")) {
                                PrefsHelper.putString(context, "cat2_id", resultArray.getString("cat_id")
                                );
                            }

                            PrefsHelper.putString(context, "cat2_name", resultArray.getString("cat_name")
                            );

                            PrefsHelper.putInt(context, "cat2_show_gk",
                                    resultArray.getInt("cat_show_gk"));


                            PrefsHelper.putString(context, "cat2_show_tg",
                                    resultArray.getString("show_tg")
                            );

                            PrefsHelper.putInt(context, "cat2_show_exam_notification",
                                    resultArray.getInt("cat_show_alert")

                            );


                            if (catId.equalsIgnoreCase(resultArray.getString("cat_id"))) {
                                PrefsHelper.putString(context, "main_cat_id", PrefsHelper.getString(context, "cat2_id"));
                                PrefsHelper.putString(context, "main_cat_name", PrefsHelper.getString(context, "cat2_name"));

                            }

                            if (resultArray.has("class_name")) {
                                PrefsHelper.putString(context, "cat2_class_id",
                                        resultArray.getString("class_name"));
                            } else {
                                PrefsHelper.putString(context, "cat2_class_id", "na");
                            }

                            intent.putExtra("ischallenge", false);

                            if (PrefsHelper.getInt(context, "cat2_show_gk") == 0) {
                                intent.putExtra("show_gk", 0);
                            } else {
                                intent.putExtra("show_gk", 1);
                            }

                            if (PrefsHelper.getString(context, "cat2_show_tg").equals("0")) {
                                intent.putExtra("show_tg", 0);
                            } else {
                                intent.putExtra("show_tg", 1);
                            }

                            if (PrefsHelper.getInt(context, "cat2_show_exam_notification") == 0) {
                                intent.putExtra("show_ealert", 0);
                            } else {
                                intent.putExtra("show_ealert", 1);
                            }

                        }

                    }

                    // CLEAR_TOP | NEW_TASK, followed by finishing the current Activity, leaves
                    // NewDashboard as the screen the user returns to.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    AppUtils.showToast(context, result.getString("message"));
                }
            } catch (JSONException e) {
                // A parse failure is reported with the request builder and the raw reply before
                // the user sees the generic error; other exceptions only show the snackbar.
                AppUtils.reportCrashWithParams(context, AppUtils.ApiRequestType.UPDATE_CAT, requestHandler, value, e);

                AppUtils.showSuccessSnackbar(MyProductsFragment.commonListLayout, "An error occurred! Please try again.");
            } catch (Exception e) {
                AppUtils.showSuccessSnackbar(MyProductsFragment.commonListLayout, "An error occurred! Please try again.");
            }
        }
    }

}
