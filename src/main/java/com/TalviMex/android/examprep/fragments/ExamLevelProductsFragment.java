/*
 * Loads the products for one category, sub-category and exam level from the server and lists them,
 * and opens a test screen when a row is tapped. The host calls fetchProducts with the ids. It
 * stores them, builds form parameters and, when the network is up, runs a ServiceCallTask with
 * this fragment as its callback. onResult passes TEST_LIST responses to parseResponse, which
 * rebuilds products and the adapter. The stored ids and isChallenge are reused by the Retry button
 * and onItemClick, and fetchProducts touches views bound in onViewCreated, so it must run after
 * that.
 */
package com.TalviMex.android.examprep.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.ExamLevelAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.ExamLevelSubCategories;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.TestsNew;
import com.TalviMex.android.examprep.model.ProductInfo;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelProductsFragment extends Fragment implements ResultCallback, ExamLevelAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Backs the adapter and the position lookups in onItemClick. Its size decides whether going
     * offline shows only a snackbar or replaces the screen with the no-network layer.
     */
    List<ProductInfo> products = new ArrayList<>();
    Context context;
    RecyclerView recyclerView;
    ExamLevelAdapter adapter;
    /**
     * Written only by fetchProducts; later read by the Retry click and copied into the intent
     * extras in onItemClick.
     */
    String categoryId, subCatId, examLevelId;
    RelativeLayout parentLayout;
    TextView noItemText;
    /**
     * Kept after the request so a JSON parse failure can be reported together with the parameters
     * that produced it.
     */
    FormBody.Builder requestParams;
    /**
     * Chooses between the Tests and TestsNew screens on click, and decides whether
     * objective_subjective is sent in the request.
     */
    boolean isChallenge = false;
    ImageView noNetworkImage;
    View networkLayer;
    ImageView networkImage;
    TextView tryAgainButton, titleText, messageText;
    View rootView;


    /**
     * Only inflates the layout; all view lookups happen in onViewCreated on the same rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.subcat_inner_view, container, false);
        AppUtils.logMessage(AppUtils.LogLevel.e,"Class Name ",AppUtils.getFragmentSimpleName(this)+"");
        return rootView;
    }


    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        // An empty response is treated as a failed call: the list is hidden and the network layer
        // shows a Retry button whose click runs fetchProducts again.
        if (result.toString().isEmpty()) {
            AppUtils.dismissProgress();
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.nonetwork_img);
            tryAgainButton.setText("Retry");
            messageText.setText("Please try again.");
            titleText.setText("Something went wrong");
            return;
        }
        // Only TEST_LIST responses are parsed; any other request type is ignored.
        switch (requestType) {
            case TEST_LIST:
                parseResponse(result, requestType);
                break;
        }
    }

    private void parseResponse(String result, AppUtils.ApiRequestType requestType) {
        if (result == "problem") {
            AppUtils.logMessage(AppUtils.LogLevel.e,"return"," return");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // success 0 means the server has no products to show, so its message replaces the
            // list.
            if (success == 0) {
                noItemText.setText(jsonObject.getString("message"));
                noItemText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
                AppUtils.dismissProgress();
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                return;
            } else {
                // Cleared before appending so that a retry or a repeated fetch does not duplicate
                // rows.
                products.clear();
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                AppUtils.dismissProgress();
                JSONArray productsArray = jsonObject.getJSONArray("product_list");
                // name, id, total_attempted and total_tests are required keys. If any is missing,
                // a JSONException ends the loop and the catch below reports it, after the progress
                // dialog has already been dismissed.
                for (int i = 0; i < productsArray.length(); i++) {
                    JSONObject itemObject = productsArray.getJSONObject(i);
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setName(itemObject.getString("name"));
                    productInfo.setId(itemObject.getString("id"));
                    productInfo.setTotalAttempted(itemObject.getInt("total_attempted"));
                    productInfo.setTotalTests(itemObject.getInt("total_tests"));
                    // Each optional count is set only when its key is present; otherwise it stays
                    // as ProductInfo holds it.
                    if (itemObject.has("pdf_count"))
                        productInfo.setPdfCount(itemObject.getInt("pdf_count"));
                    if (itemObject.has("video_count"))
                        productInfo.setVideoCount(itemObject.getInt("video_count"));
                    if (itemObject.has("test_count"))
                        productInfo.setTestCount(itemObject.getInt("test_count"));
                    // The subjective count is forced to 0 whatever the response contains.
                    productInfo.setSubjectiveCount(0);
                    if (itemObject.has("objective_count"))
                        productInfo.setObjectiveCount(itemObject.getInt("objective_count"));
                    if (itemObject.has("objective_test_type"))
                        productInfo.setObjectiveTestType(itemObject.getInt("objective_test_type"));
                    if (itemObject.has("subjective_test_type"))
                        productInfo.setSubjectiveTestType(itemObject.getInt("subjective_test_type"));
                    products.add(productInfo);
                }
                // A new adapter is built on every successful parse. Registering this fragment as
                // its listener routes row taps to onItemClick.
                adapter = new ExamLevelAdapter(context, products);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(this);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            }
        } catch (JSONException e) {
            // JSON errors are logged and reported with the request type, parameters and raw
            // response; other exceptions at the catch below are only logged.
            AppUtils.logMessage(AppUtils.LogLevel.e,"Exception", " " + e.toString());
            AppUtils.reportCrashWithParams(context,requestType,requestParams,result,e);
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e,"Exception", " " + e.toString());
        }
    }

    /**
     * Saves the ids, then either starts the request or shows the offline state. The result arrives
     * later in onResult, not as a return value.
     */
    public void fetchProducts(Context context, String subCatId, String categoryId, String examLevelId, boolean isChallenge) {

        // With no context nothing is stored, so a later Retry reuses the previous ids.
        if(context==null){
            return;
        }
        this.categoryId = categoryId;
        this.subCatId = subCatId;
        this.examLevelId = examLevelId;
        this.isChallenge = isChallenge;
        requestParams = new FormBody.Builder();
        requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
        requestParams.add("category_id", categoryId);
        requestParams.add("exam_level_id", examLevelId);
        requestParams.add("sub_cat_id", subCatId);
        // The boolean is sent as the text "true" or "false".
        requestParams.add("ischallenge", "" + isChallenge);
        if (!isChallenge)
            requestParams.add("objective_subjective", "1");
        if(ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            // The URL is the services domain plus a fixed path; the response comes back through
            // onResult tagged TEST_LIST.
            ServiceCallTask task = new ServiceCallTask(context, AppUtils.getServicesDomain(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products", requestParams, AppUtils.ApiRequestType.TEST_LIST, this);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            // The loading dialog is shown before the task starts; onResult or the offline paths
            // dismiss it.
            AppUtils.showLoadingWithTask(getActivity(), "", task, false);
            task.execute();
        }else {
            AppUtils.logMessage(AppUtils.LogLevel.e,"entry","null");
            // If products are already loaded, the list stays and only a snackbar is shown. With
            // nothing loaded, the no-network layer appears after 1000 ms on a Handler bound to the
            // calling thread's looper.
            if(products.size()>0){
                AppUtils.showNoInternetSnackbar(parentLayout);
            }else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        AppUtils.dismissProgress();
                        recyclerView.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.GONE);
                        networkLayer.setVisibility(View.VISIBLE);
                        networkImage.setImageResource(R.drawable.nonetwork_img);
                        titleText.setText("Oops!");
                        messageText.setText("Please check your internet connection.");
                        tryAgainButton.setText("Try Again");


                    }
                }, 1000);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.exam_level);
        // Starts every new view with an empty list, so the offline paths treat it as having no
        // data until a parse succeeds.
        products.clear();
        recyclerView.setVisibility(View.GONE);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        noItemText = (TextView) rootView.findViewById(R.id.no_item);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        networkLayer = rootView.findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        // context is set in onAttach, which runs before onViewCreated.
        AppUtils.setTypefaceForView(context, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);


    }

    /**
     * Opens the test screen for the tapped row, using position as an index into products.
     */
    @Override
    public void onItemClick(View v, int position) {
        Intent intent;
        // The hosting ExamLevelSubCategories' searchView is unfocused and iconified before leaving.
        ExamLevelSubCategories host = (ExamLevelSubCategories) getActivity();
        if (!host.searchView.isIconified()) {
            host.searchView.setQuery("", false);
            host.searchView.clearFocus();
            host.searchView.setIconified(true);
        }
        // Both branches pass the same ids. Only the TestsNew branch also attaches the whole
        // ProductInfo as "data".
        if (isChallenge) {
            intent = new Intent(context, Tests.class);
            intent.putExtra("test_name", products.get(position).getName().toString());
            intent.putExtra("product_id", products.get(position).getId().toString());
            // ischallenge is copied from getActivity().getIntent()'s extras, not from the isChallenge field.
            // Those extras must be present or this throws.
            intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
            intent.putExtra("category_id", categoryId);
            intent.putExtra("exam_level_id", examLevelId);
            intent.putExtra("sub_cat_id", subCatId);
            AppUtils.logMessage(AppUtils.LogLevel.e,"category_id", categoryId);
            AppUtils.logMessage(AppUtils.LogLevel.e,"exam_level_id", examLevelId);
            AppUtils.logMessage(AppUtils.LogLevel.e,"sub_cat_id", subCatId);
        } else {
            intent = new Intent(context, TestsNew.class);
            intent.putExtra("test_name", products.get(position).getName().toString());
            intent.putExtra("product_id", products.get(position).getId().toString());
            intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
            intent.putExtra("category_id", categoryId);
            intent.putExtra("exam_level_id", examLevelId);
            intent.putExtra("sub_cat_id", subCatId);
            intent.putExtra("data", products.get(position));
            AppUtils.logMessage(AppUtils.LogLevel.e,"category_id", products.get(position)+"");
            AppUtils.logMessage(AppUtils.LogLevel.e,"exam_level_id", examLevelId);
            AppUtils.logMessage(AppUtils.LogLevel.e,"sub_cat_id", subCatId);
        }
        startActivity(intent);
        // The slide animation is applied right after startActivity so that it covers this
        // transition.
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onClick(View v) {
        // Only the network layer's button is handled; it retries with the ids stored by the last
        // fetchProducts call.
        if (v.getId() == tryAgainButton.getId()) {
            fetchProducts(context,subCatId, categoryId, examLevelId, isChallenge);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wrapped in a try because unregisterReceiver throws if the receiver is not currently
        // registered.
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action string is the same text as the message. The receiver is registered here and
        // unregistered in onPause.
        context.registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
        TCY.getInstance().logSelectItem("Exam Level Subcats Fragment");
    }

    /**
     * Acts only when no products are loaded; with a list on screen the broadcast is ignored.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                if(products.size()<=0){
                    AppUtils.dismissProgress();
                    recyclerView.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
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
     * The stored context is used for view setup, starting activities and registering the receiver.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
