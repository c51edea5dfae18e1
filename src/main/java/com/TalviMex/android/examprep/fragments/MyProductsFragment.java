/*
 * Shows the user's purchased products for the main category saved in preferences, or a Buy prompt
 * when the server reports none. onCreateView binds the views and calls fetchProducts at once.
 * fetchProducts sends the request only while MyProducts.viewPager is on page 0. The MY_PRODUCTS
 * response returns to onResult, which fills items and a MySubscriptionAdapter. Any empty or
 * unparsable response ends on the no-network layer.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.MySubscriptionAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.PacksActivity;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.model.MyProduct;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductsFragment extends Fragment implements ResultCallback, View.OnClickListener {
    /**
     * Refilled on each response. Its size decides whether being offline shows a snackbar or the
     * full no-network layer.
     */
    ArrayList<MyProduct> items = new ArrayList<>();
    /**
     * Passed to showLoadingWithTask so the loading dialog is tied to this request.
     */
    ServiceCallTask productTask;
    RecyclerView recyclerView;
    TextView noItemText, noItemTextNew;
    /**
     * Static fields, so each onCreateView reassigns them to the newest view, and they are
     * reachable without an instance.
     */
    public static RelativeLayout subscribedLayout, commonListLayout;
    Context context;
    FormBody.Builder requestParams;
    ImageView noNetworkImage;
    View networkLayer;
    ImageView networkImage;
    TextView tryAgainButton, titleText, messageText, textMsg;
    View rootView;
    Button subscribeButton;

    /**
     * Loading starts on every view creation because fetchProducts is called before returning.
     * context comes from onAttach, which has already run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.common_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.common_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        noItemTextNew = (TextView) rootView.findViewById(R.id.no_item_text_new);
        subscribedLayout = (RelativeLayout) rootView.findViewById(R.id.subscribed);
        commonListLayout = rootView.findViewById(R.id.common_list_class);
        textMsg = (TextView) rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_btn);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        networkLayer = rootView.findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        AppUtils.setTypefaceForView(context, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        tryAgainButton.setOnClickListener(this);
        fetchProducts();
        return rootView;
    }


    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // The progress dialog is dismissed and the list container shown before the result is
        // inspected, so every path below starts from this state.
        commonListLayout.setVisibility(View.VISIBLE);
        AppUtils.dismissProgress();
        // An empty response is shown as the no-network layer.
        if (result.toString().isEmpty()) {
            commonListLayout.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            titleText.setText("Oops!");
            messageText.setText("Please check your internet connection.");
            tryAgainButton.setText("Try Again");
            return;
        }
        try {
            items.clear();
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // success 0 means the user has no products. The server message is rendered as HTML:
            // FROM_HTML_MODE_LEGACY on Android N and later, the one-argument form before that.
            if (success == 0) {
                recyclerView.setVisibility(View.GONE);
                subscribedLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textMsg.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textMsg.setText(Html.fromHtml(jsonObject.getString("message")));
                }
                // The Buy button opens PacksActivity for the main category id and name read from
                // preferences.
                subscribeButton.setText("Buy");
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent catIntent = new Intent(getActivity(), PacksActivity.class);
                        catIntent.putExtra("category_id", PrefsHelper.getString(getActivity(), "main_cat_id"));
                        catIntent.putExtra("category_name", PrefsHelper.getString(getActivity(), "main_cat_name"));
                        getActivity().startActivity(catIntent);
                    }
                });
                return;
            }
            noItemText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // All listed keys are required, and exam_categories is kept as the raw JSONArray.
            // Every product starts collapsed.
            JSONArray productArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject productObject = productArray.getJSONObject(i);
                MyProduct myProduct = new MyProduct();
                myProduct.setName(productObject.getString("name"));
                myProduct.setPrice(productObject.getString("price"));
                myProduct.setDetails(productObject.getString("details"));
                myProduct.setOrderDate(productObject.getString("order_date"));
                myProduct.setActivationDate(productObject.getString("activation_date"));
                myProduct.setExpiryDate(productObject.getString("expiry_date"));
                JSONArray catArray = productObject.getJSONArray("exam_categories");
                myProduct.setExamCategories(catArray);
                myProduct.setExpanded(false);
                items.add(myProduct);
            }
            MySubscriptionAdapter adapter = new MySubscriptionAdapter(context, items);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The divider is added only once so that repeated responses do not stack decorations
            // on the same RecyclerView.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.line), false, false));
            }
            // Returning here skips the error layer below, which is reached only after an
            // exception.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors are reported with the request type, parameters and raw response; other
            // exceptions are only printed.
            AppUtils.reportCrashWithParams(context,requestType,requestParams,result,e);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception falls through to the same no-network layer used for an empty response.
        commonListLayout.setVisibility(View.GONE);
        networkLayer.setVisibility(View.VISIBLE);
        networkImage.setImageResource(R.drawable.nonetwork_img);
        titleText.setText("Oops!");
        messageText.setText("Please check your internet connection.");
        tryAgainButton.setText("Try Again");

    }

    /**
     * Does nothing unless the pager shows page 0, so while another page is showing neither the
     * request nor the offline state is applied.
     */
    public void fetchProducts() {
        if (MyProducts.viewPager.getCurrentItem() != 0)
            return;
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
            requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
            productTask = new ServiceCallTask(context, AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/my_products", requestParams, AppUtils.ApiRequestType.MY_PRODUCTS, this);
            // Here the task is executed before the loading dialog is shown; onResult dismisses the
            // dialog.
            productTask.execute();
            AppUtils.showLoadingWithTask(context, "Loading...", productTask, false);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            noItemTextNew.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.GONE);
            commonListLayout.setVisibility(View.GONE);
        } else {
            // With products already on screen, only a snackbar is shown; otherwise the list, the
            // subscribe prompt and the messages are hidden in favour of the network layer.
            if (items.size() > 0) {
                AppUtils.showNoInternetSnackbar(commonListLayout);
            } else {
                commonListLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noItemTextNew.setVisibility(View.GONE);
                subscribedLayout.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("Oops!");
                messageText.setText("Please check your internet connection.");
                tryAgainButton.setText("Try Again");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the network layer's button triggers a retry, and the retry is subject to the same
        // page-0 check.
        if (v.getId() == tryAgainButton.getId()) {
            fetchProducts();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wrapped in a try because unregisterReceiver throws if the receiver is not registered.
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        context.registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
        TCY.getInstance().logSelectItem("My Product Fragment");
    }

    /**
     * Mirrors the offline branch of fetchProducts: snackbar when items exist, otherwise the
     * no-network layer with the progress dialog dismissed.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                if (items.size() > 0) {
                    AppUtils.showNoInternetSnackbar(commonListLayout);
                } else {
                    commonListLayout.setVisibility(View.GONE);
                    AppUtils.dismissProgress();
                    noNetworkImage.setVisibility(View.GONE);
                    subscribedLayout.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    titleText.setText("Oops!");
                    messageText.setText("Please check your internet connection.");
                    tryAgainButton.setText("Try Again");
                }

            }
        }
    };

    /**
     * context is stored here, before onCreateView and fetchProducts use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

}
