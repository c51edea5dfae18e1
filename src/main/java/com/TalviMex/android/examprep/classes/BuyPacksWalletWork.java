/*
 * An Android order-summary screen that lists the packs saved in preferences, totals their prices
 * and lets the user apply a promo code and pay partly from a wallet balance. The pack list is read
 * from preferences in onCreate and again in onResume, and written back in onPause, so preferences
 * keep the list while the screen is paused. Promo and wallet lookups are posted through
 * ServiceCallTask, and their replies come back through onResult keyed by request type. The shared
 * fields finalAmount, promoBalance, maxWalletUse and isPromoApplied decide the payable figure
 * shown in tvPriceFinal. Confirming the order opens a payment web page and clears the saved list.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.OrderAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.OrderItem;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for its own network calls, the cancel listener for the adapter's rows and
 * the click handler for the apply, promo-toggle and confirm controls.
 */
public class BuyPacksWalletWork extends AppCompatActivity implements ResultCallback, OrderAdapter.OnCancelListener, View.OnClickListener {
    /**
     * Shared by every request this screen builds; each call replaces it, and onResult passes
     * whichever builder was set last to the crash report.
     */
    private FormBody.Builder requestParams;
    private EditText etPromoCode;
    /**
     * The tv no item.
     */
    TextView tvNoItem,tvPriceTotal;
    LinearLayout parentLayout, promoAppliedLayout;
    Button confirmButton;
    private Button btnApplyPromo;
    /**
     * Empty until the user enters a code; it is sent with the payment URL, so it is reset whenever
     * the promo stops applying.
     */
    String promoCode = "";
    CheckBox cbWallet;
    /**
     * Sum of getPrice() over packs, before any promo or wallet deduction; the payment URL and
     * promo request both send this undiscounted value.
     */
    Double finalAmount = 0.0;
    /**
     * The m list view.
     */
    ListView listView;
    /**
     * The m cart adapter.
     */
    OrderAdapter cartAdapter;
    View networkLayer;
    TextView tvNetworkTitle, tvNetworkMessage, tvTryAgain;
    List<OrderItem> packs;
    AlertDialog progressDialog;
    TextView tvPromoCode, tvPriceFinal,tvWalletAmount,tvTotalLabel,tvNetPayment;
    /**
     * walletBalance is the summed wallet total, maxWalletUse the part that may be spent (at most
     * 100), netBalance the payable after wallet, and promoBalance the server's post-promo price.
     */
    double walletBalance=0.0, maxWalletUse=0.0, netBalance=0.0, promoBalance=0.0;
    /**
     * Sent as "1" or "0" to the payment page; it is refreshed from the checkbox right before each
     * payment.
     */
    String useWallet="0";
    TextView tvPromoTxt;
    private TextView tvWalletInst;
    private View promoView;


    //Get sourceKey to decide which key, packs list we will take (ongoing packs or order pack)
    String sourceKey,currencySymbol;
    /**
     * True only after a successful promo reply; the wallet listener uses it to choose between
     * promoBalance and finalAmount as the base price.
     */
    boolean isPromoApplied=false;
    /**
     * Wires the views, loads the saved packs, starts the wallet lookup and shows the initial
     * total.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.TCY.android.R.layout.buy_pack_wallet);

        Toolbar toolbar = (Toolbar) findViewById(com.TCY.android.R.id.exam_alert_header);
        ImageView ivNetworkIcon;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, com.TCY.android.R.color.title_color));
        getSupportActionBar().setTitle("Order Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivNetworkIcon = (ImageView) findViewById(com.TCY.android.R.id.no_network);
        networkLayer = findViewById(com.TCY.android.R.id.network_layer);
        ivNetworkIcon = (ImageView) networkLayer.findViewById(com.TCY.android.R.id.image);
        tvTryAgain = (TextView) networkLayer.findViewById(com.TCY.android.R.id.try_again);
        AppUtils.setTypefaceForView(this, tvTryAgain, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        tvNetworkTitle = (TextView) networkLayer.findViewById(com.TCY.android.R.id.title);
        tvNetworkMessage = (TextView) networkLayer.findViewById(com.TCY.android.R.id.message);


        tvNetPayment=(TextView)findViewById(com.TCY.android.R.id.tv_netPayment);
        LinearLayout linNetAmt=(LinearLayout)findViewById(com.TCY.android.R.id.lin_netBalance);
        cbWallet=(CheckBox)findViewById(com.TCY.android.R.id.cb_wallet);
        tvWalletInst=(TextView)findViewById(com.TCY.android.R.id.tv_wallet_inst);

        // A stored currency type of 1 selects the rupee sign; any other value, including an unset
        // one, selects the dollar sign.
        currencySymbol = PrefsHelper.getInt(this, "currency_type") == 1 ? "₹" : "$";

        // Recomputes the payable whenever the wallet box changes, including changes made in code
        // by onResult and onCancel.
        cbWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                if (isChecked) {
                    // The wallet share is taken off the promo price when one is applied, otherwise
                    // off the full total. For example, with finalAmount 250 and maxWalletUse 100
                    // the net is 150; with finalAmount 80 it is -20, which is clamped to 0 below.
                    netBalance = (isPromoApplied ? promoBalance : finalAmount) - maxWalletUse;

                    AppUtils.logMessage(AppUtils.LogLevel.e, "BPWW", "netBal=" + netBalance + " promoBal=" + promoBalance + " balance=" + walletBalance + " maxBalance=" + maxWalletUse + " final_amount=" + finalAmount);

                    if (netBalance < 0) {
                        netBalance = 0;
                    }
                    tvPriceFinal.setText(currencySymbol + String.format("%.2f", netBalance));

                } else {
                    // With the box cleared, the payable falls back to the promo price or the full
                    // total, without the wallet deduction.
                    if (isPromoApplied) {
                        tvPriceFinal.setText(currencySymbol + String.format("%.2f", promoBalance));
                        AppUtils.logMessage(AppUtils.LogLevel.e, "BPWW", "isPromBal promoBal=" + promoBalance);
                    } else {
                        tvPriceFinal.setText(currencySymbol + String.format("%.2f", finalAmount));
                        AppUtils.logMessage(AppUtils.LogLevel.e, "BPWW", "!isPromBal final_amount=" + finalAmount);
                    }

                }
            }

        });

        // The retry link in the network layer re-sends the promo check using the current
        // promoCode.
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPromocode();
            }
        });
        confirmButton = (Button) findViewById(R.id.confirm_order);
        confirmButton.setOnClickListener(this);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        listView = (ListView) findViewById(R.id.mListView);
        tvPriceTotal = (TextView) findViewById(R.id.tv_price_total);
        tvPromoCode = (TextView) findViewById(R.id.tv_promo_code);
        promoView = this.findViewById(R.id.v_promo_code);
        etPromoCode=(EditText)promoView.findViewById(R.id.et_promo_code);
        btnApplyPromo=(Button)promoView.findViewById(R.id.btn_apply_promo);
        btnApplyPromo.setOnClickListener(this);


        tvWalletAmount=(TextView)findViewById(R.id.tv_walletAmount);

        // From API 24 (N) onward, fromHtml needs a flags argument; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPromoCode.setText(Html.fromHtml("<u>Apply Promocode</u>?", Html.FROM_HTML_MODE_LEGACY));
            } else {
            tvPromoCode.setText(Html.fromHtml("<u>Apply Promocode</u>?"));
        }
        tvPromoTxt = (TextView) findViewById(R.id.promo_txt);
        promoAppliedLayout = (LinearLayout) findViewById(R.id.promocode_applied);
        tvPriceFinal = (TextView) findViewById(R.id.tv_price_final);
        tvTotalLabel=(TextView)findViewById(R.id.tv_total);
        tvPromoCode.setOnClickListener(this);
        tvNoItem = (TextView) findViewById(R.id.no_item_text);
        packs = new ArrayList<>();


        // A PRODUCTARRAY extra marks this as a pending order, so the list is read from and saved
        // under a different preference key.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("PRODUCTARRAY") != null) {
            sourceKey = "PendingOrderPack";
        } else {
            sourceKey = "selectedPacks";
        }

        try {
            Gson packConverter = new Gson();
            Type packsType = new com.google.gson.reflect.TypeToken<List<OrderItem>>() {
            }.getType();
            // If nothing is stored, or the JSON parses to null, packs stays the empty list made
            // above; a parse failure is only logged.
            if (packConverter.fromJson(PrefsHelper.getString(this, sourceKey), packsType) != null) {
                packs = packConverter.fromJson(PrefsHelper.getString(this, sourceKey), packsType);
            }
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Error", "while converting gson ");
        }

        AppUtils.dismissProgress();
        // Started before the list is shown; its reply arrives later in onResult and may change the
        // wallet box and the payable.
        fetchWalletBalance();

        // With no packs, no adapter is set and finalAmount stays 0.
        if (packs.size() > 0) {
            cartAdapter = new OrderAdapter(this, packs);
            cartAdapter.notifyDataSetChanged();
            listView.setAdapter(cartAdapter);
            AppUtils.setListViewHeightToContent(listView);
            cartAdapter.setOnCancelListener(this);
            Double d = 0.0;

            // Adds up the item prices. For example, items priced 199 and 99 give finalAmount 298.
            for (int i = 0; i < packs.size(); i++) {
                d = d + packs.get(i).getPrice();
            }
            finalAmount = d;
            tvPriceFinal.setText(currencySymbol + AppUtils.formatPrice(finalAmount + ""));

        }
    }

    /**
     * Adds the order menu items to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(com.TCY.android.R.menu.order_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the up arrow, the home action and the cart action, which starts payment the same way
     * as the confirm button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case com.TCY.android.R.id.action_home:
                // CLEAR_TOP together with NEW_TASK brings the dashboard forward and removes the
                // activities stacked above it.
                Intent i1 = new Intent(this, NewDashboard.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case com.TCY.android.R.id.action_cart:

                String userId = PrefsHelper.getString(this, "user_id");
                String amount = finalAmount + "";
                String groupId = "", productId = "", month = "";
                // Joins each field with commas but no trailing comma. For example, two packs with
                // product ids 5 and 9 give productId "5,9".
                for (int i = 0; i < packs.size(); i++) {
                    groupId = groupId + packs.get(i).getGroupId();
                    productId = productId + packs.get(i).getProductId();
                    month = month + packs.get(i).getMonth();
                    if (i != packs.size() - 1) {
                        groupId = groupId + ",";
                        productId = productId + ",";
                        month = month + ",";
                    }
                }


                useWallet = cbWallet.isChecked()?"1":"0";

                // When packs is empty all three strings stay empty, so nothing happens.
                if (groupId.length() > 0 && productId.length() > 0 && month.length() > 0) {

                    AppUtils.logMessage(AppUtils.LogLevel.e, "html generated", "user_id=" + userId + "&group_id=" + groupId + "&product_id=" + productId + "&month=" + month + "&amount=" + amount);
                    startPayment(this, userId, groupId, productId, month, amount, promoCode, useWallet);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);


    }


    /**
     * Builds the payment URL, opens it in PaymentWebView, closes this screen and saves an empty
     * pack list.
     */
    public void startPayment(Context context, String userId, String groupId, String productId, String month, String amount, String promocode, String useWallet) {

        // With no network, only a snackbar is shown; the packs are kept and the screen stays open.
        if (!ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            AppUtils.showNoInternetSnackbar(parentLayout);
            return;
        }

        // Only the promo code is URL-encoded; the ids, month and amount strings are added to the
        // query as they are.
        String url = AppUtils.getWwwDomain(this) + "/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id=" + userId + "&group_id=" + groupId + "&product_id=" + productId + "&month=" + month + "&amount=" + amount + "&promocode=" + encodeQueryValue(promocode) + "&use_wallet=" + useWallet;
        Intent intent2 = new Intent(context, com.TalviMex.android.examprep.classes.PaymentWebView.class);
        intent2.putExtra("url", url);
        context.startActivity(intent2);
        // finish() does not stop this method, so the clear-and-save steps below still run. Saving
        // the empty list under sourceKey means a later load finds no packs.
        finish();
        packs.clear();
        Gson jsonConverter = new Gson();
        String json = jsonConverter.toJson(packs);
        PrefsHelper.putString(this, sourceKey, json);

    }


    /**
     * Turns null into the text "null" via String.valueOf before encoding. UTF-8 is always
     * supported, so the catch only rethrows as an unchecked error.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the user id, the comma-joined product, group and month ids, the undiscounted total and
     * promoCode to the promo check endpoint; the reply is handled as CHECK_PROMOCODE in onResult.
     */
    void applyPromocode() {
        String product_id, group_id, month_id;
        product_id = "";
        group_id = "";
        month_id = "";
        // Puts a comma before every item except the first, giving the same joined form as the
        // payment path.
        for (int i = 0; i < packs.size(); i++) {
            if (i != 0) {
                product_id = product_id + ",";
                group_id = group_id + ",";
                month_id = month_id + ",";
            }
            product_id = product_id + packs.get(i).getProductId();
            group_id = group_id + packs.get(i).getGroupId();
            month_id = month_id + packs.get(i).getMonth();

        }
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestParams.add("product_id", product_id);
            // The total is sent as Java's double text, for example "298.0".
            requestParams.add("total_amount", finalAmount + "");
            requestParams.add("group_id", group_id);
            requestParams.add("month_id", month_id);
            requestParams.add("promocode", promoCode);
            new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_promocode", requestParams, AppUtils.ApiRequestType.CHECK_PROMOCODE, this).execute();
        } else {
            AppUtils.showToast(this, "Please check your internet connection.");
        }
    }

    /**
     * Removes a cancelled row, drops any applied promo, resets the wallet box and either closes
     * the screen or shows the new total.
     */
    @Override
    public void onCancel(View view, int pos) {

        // Removes the item from both the activity's list and the adapter by the same position.
        packs.remove(pos);
        cartAdapter.removeItem(pos);
        // The promo was checked against the old set of packs, so it is cleared and has to be
        // applied again.
        promoCode = "";
        promoBalance=0.0;
        isPromoApplied=false;


        // A usable wallet amount re-enables and checks the box; otherwise the box is cleared and
        // disabled, and the wallet text turns grey.
        if (maxWalletUse != 0)
        {
            tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this,com.TCY.android.R.color.black));
            cbWallet.setEnabled(true);
            tvWalletInst.setEnabled(true);
            cbWallet.setChecked(true);
        }
        else {
            cbWallet.setChecked(false);
            tvWalletInst.setEnabled(false);
            cbWallet.setEnabled(false);
            tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this,com.TCY.android.R.color.grey));
        }
        // When the last pack is removed, the empty list is saved under sourceKey and the screen
        // closes.
        if (packs.size() == 0) {
            Gson jsonConverter = new Gson();
            String json = jsonConverter.toJson(packs);
            PrefsHelper.putString(this, sourceKey, json);
            finish();
        } else {
            // Re-sums the remaining prices and hides the promo message, since no promo applies
            // now.
            Double d = 0.0;
            for (int i = 0; i < packs.size(); i++) {
                d = d + packs.get(i).getPrice();
            }
            finalAmount = d;
            tvPromoTxt.setVisibility(View.GONE);
            tvPromoCode.setVisibility(View.VISIBLE);
            tvPriceTotal.setText(currencySymbol + AppUtils.formatPrice(d + ""));
            tvPriceFinal.setText(currencySymbol + AppUtils.formatPrice(d + ""));
            tvTotalLabel.setText("Total");

            // Same clamp as the wallet listener, for example a total of 60 with maxWalletUse 100
            // shows 0.00.
            if (cbWallet.isChecked()) {

                netBalance = finalAmount - maxWalletUse;

                if (netBalance < 0) {
                    netBalance = 0;
                }
                tvPriceFinal.setText(currencySymbol + String.format("%.2f", netBalance));
            }else {

                tvPriceFinal.setText(currencySymbol + String.format("%.2f", finalAmount));
            }
            cartAdapter.notifyDataSetChanged();
            AppUtils.setListViewHeightToContent(listView);
        }
    }

    /**
     * Requests the user's wallet entries; the reply is handled as WALLET_BALANCE in onResult.
     */
    public void fetchWalletBalance() {

        String userId = PrefsHelper.getString(this, "user_id");

        try {

            // Builds requestParams before the network check, so the field is replaced even when no
            // request is sent.
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);

            if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                ServiceCallTask task = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_wallet", requestParams, AppUtils.ApiRequestType.WALLET_BALANCE, this);
                AppUtils.logMessage(AppUtils.LogLevel.e, "finished", "hit.....");
                // Shows a loading indicator that the WALLET_BALANCE branch of onResult dismisses.
                AppUtils.showLoadingSimple(this, null, false);
                task.execute();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the in-memory list when a pending-order value is stored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PrefsHelper.getString(this, "PendingOrderPack") != null)
            packs.clear();
    }

    /**
     * Unregisters the connection receiver and saves the current list under sourceKey, so onResume
     * or a later launch can read it back.
     */
    @Override
    protected void onPause() {

        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // caught and printed.
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson jsonConverter = new Gson();
        String json = jsonConverter.toJson(packs);
        PrefsHelper.putString(this, sourceKey, json);
        super.onPause();
    }

    /**
     * Registers the receiver, then reloads packs from preferences and rebuilds the list and total.
     */
    @Override
    protected void onResume() {

        super.onResume();
        // The filter matches broadcasts whose action string is exactly this text.
        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));

        try {
            Gson packConverter = new Gson();
            Type packsType = new com.google.gson.reflect.TypeToken<List<OrderItem>>() {
            }.getType();
            // Replaces the list in memory with the stored one, which was saved by onPause or
            // onCancel.
            if (packConverter.fromJson(PrefsHelper.getString(this, sourceKey), packsType) != null) {
                packs = packConverter.fromJson(PrefsHelper.getString(this, sourceKey), packsType);
            }
        } catch (Exception e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "Error", "while converting gson ");
        }

        // Unlike onCreate, this updates tvPriceTotal, not tvPriceFinal.
        if (packs.size() > 0) {
            cartAdapter = new OrderAdapter(this, packs);
            cartAdapter.notifyDataSetChanged();
            listView.setAdapter(cartAdapter);
            AppUtils.setListViewHeightToContent(listView);
            cartAdapter.setOnCancelListener(this);
            Double d = 0.0;
            for (int i = 0; i < packs.size(); i++) {
                d = d + packs.get(i).getPrice();
            }
            finalAmount = d;
            tvPriceTotal.setText(currencySymbol + AppUtils.formatPrice(finalAmount + ""));
        }
    }

    /**
     * Shows a toast when a broadcast with the registered action string arrives.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.showToast(BuyPacksWalletWork.this, "Please check your internet connection.");
            }
        }
    };

    /**
     * Dispatches each network reply by its request type; each branch first dismisses the loading
     * indicator.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {

        switch (type) {

            // Adds each entry of packs_data as a new OrderItem after the items already loaded,
            // then rebuilds the list and total.
            case GET_ORDERS:
                AppUtils.dismissProgress();
                if (!result.toString().isEmpty()) {
                    try {

                        JSONObject json = new JSONObject(result);

                        if (json.getInt("success") == 1) {

                            // packs_data is read as a string and parsed again as an array.
                            JSONArray priceArray = new JSONArray(json.getString("packs_data"));

                            for (int i = 0; i < priceArray.length(); i++) {

                                OrderItem item = new OrderItem();
                                JSONObject priceObject = priceArray.getJSONObject(i);

                                item.setPackDate(priceObject.getString("pack_date"));
                                item.setPackId(priceObject.getString("pack_id"));
                                item.setPackName(priceObject.getString("pack_name"));
                                item.setPackPrice(priceObject.getInt("pack_price"));
                                packs.add(item);
                            }
                            if (packs.size() > 0) {
                                cartAdapter = new OrderAdapter(this, packs);
                                cartAdapter.notifyDataSetChanged();
                                listView.setAdapter(cartAdapter);
                                AppUtils.setListViewHeightToContent(listView);
                                cartAdapter.setOnCancelListener(this);
                                Double d = 0.0;
                                for (int i = 0; i < packs.size(); i++) {
                                    d = d + packs.get(i).getPrice();
                                }
                                finalAmount = d;
                                tvPriceTotal.setText(currencySymbol + AppUtils.formatPrice(finalAmount + ""));
                            }
                        } else {
                            // When the reply is not a success, the pack list is hidden and the
                            // server's message is shown as HTML.
                            tvNoItem.setVisibility(View.VISIBLE);
                            parentLayout.setVisibility(View.GONE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tvNoItem.setText(Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                tvNoItem.setText(Html.fromHtml(json.getString("message")));
                            }

                        }

                    } catch (JSONException e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "Exception......");
                        AppUtils.reportCrashWithParams(this, type, requestParams, result, e);
                    } catch (Exception e) {

                        AppUtils.logMessage(AppUtils.LogLevel.e, "Exception", "Exception......");
                        return;
                    }
                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                }
                return;


            // Handles the promo check reply; a success of 0 rejects the code, and any other value
            // applies it.
            case CHECK_PROMOCODE:

                // Dismisses the shared loading indicator, and also progressDialog when one was
                // set.
                AppUtils.dismissProgress();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    AppUtils.dismissProgress();
                }
                if (!result.toString().isEmpty()) {


                    try {
                        JSONObject json = new JSONObject(result);

                        if (json.getInt("success") == 0) {
                            // A rejected code is cleared so that it is not sent with the payment.
                            promoCode = "";
                            AppUtils.showDialogWithFlags(this, "Information", json.getString("message"), 1, 0);
                        } else {

                            promoAppliedLayout.setVisibility(View.VISIBLE);
                            tvPromoTxt.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tvPromoTxt.setText("" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                tvPromoTxt.setText("" + Html.fromHtml(json.getString("message")));
                            }


                            tvTotalLabel.setText("Total");
                            // total_amount and final_amount come from the server. final_amount
                            // becomes the base price that the wallet deduction is taken from.
                            tvPriceTotal.setText(currencySymbol + AppUtils.formatPrice(json.getString("total_amount")));
                            // A non-numeric final_amount throws NumberFormatException, which lands
                            // in the generic catch below and hides the pack list.
                            promoBalance = Double.parseDouble(json.getString("final_amount"));
                            isPromoApplied=true;

                            // A promo that makes the order free disables the wallet box, so the
                            // payable shows 0.00.
                            if (promoBalance == 0) {
                                tvWalletInst.setEnabled(false);
                                cbWallet.setEnabled(false);
                                tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.TCY.android.R.color.grey));

                                tvPriceFinal.setText(currencySymbol + String.format("%.2f", promoBalance));
                            } else {

                                tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.TCY.android.R.color.black));

                                // After the box is checked here, the net is promo price minus
                                // wallet share. For example, a promo price of 180 with
                                // maxWalletUse 100 gives 80.
                                if (maxWalletUse != 0)
                                {
                                    tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this,com.TCY.android.R.color.black));
                                    tvWalletInst.setEnabled(true);
                                    cbWallet.setEnabled(true);
                                    cbWallet.setChecked(true);


                                    if (cbWallet.isChecked()) {

                                        netBalance = promoBalance - maxWalletUse;

                                        if (netBalance < 0) {
                                            netBalance = 0;
                                        }
                                        tvPriceFinal.setText(currencySymbol + String.format("%.2f", netBalance));


                                    } else {
                                        tvPriceFinal.setText(currencySymbol + String.format("%.2f", promoBalance));
                                    }

                                }
                               else {
                                    // With no usable wallet amount, the box is cleared and
                                    // disabled, and the promo price is shown unchanged.
                                    cbWallet.setChecked(false);
                                    tvWalletInst.setEnabled(false);
                                    cbWallet.setEnabled(false);
                                    tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this,com.TCY.android.R.color.grey));

                                    tvPriceFinal.setText(currencySymbol + String.format("%.2f", promoBalance));
                                }
                            }
                        }

                    } catch (JSONException e) {

                        // A JSON error here hides the whole order layout and shows an error
                        // message in its place.
                        tvNoItem.setVisibility(View.VISIBLE);
                        parentLayout.setVisibility(View.GONE);
                        tvNoItem.setText("An error occurred! Please try again.");
                        AppUtils.reportCrashWithParams(this, type, requestParams, result, e);

                    } catch (Exception e) {

                        tvNoItem.setVisibility(View.VISIBLE);
                        parentLayout.setVisibility(View.GONE);
                        tvNoItem.setText("An error occurred! Please try again.");
                        return;
                    }
                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                }
                return;


            // Adds up the wallet entries, caps the usable share and sets the wallet box
            // accordingly.
            case WALLET_BALANCE:

                AppUtils.dismissProgress();

                // An empty reply leaves the balance at zero and the box unchanged.
                if (result.toString().isEmpty()) {
                    return;
                }


                try {

                    JSONObject json = new JSONObject(result);

                    Log.e("RESPONSE", "WALLET: " + result.toString());

                    if (json.getInt("success") == 1) {

                        // Defaults to 1 when the reply has no currency_type. The value is saved,
                        // so later launches pick the symbol in onCreate.
                        int currType = 1;

                        if (json.has("currency_type"))
                            currType = json.getInt("currency_type");

                        PrefsHelper.putInt(this, "currency_type", currType);
                        currencySymbol = currType==1?"₹":"$";

                        // Every value under every key of each entry is parsed as a number and
                        // added to walletBalance.
                        JSONArray historyArray = json.getJSONArray("myWalletArr");

                        for (int i = 0; i < historyArray.length(); i++) {
                            JSONObject walletEntry = historyArray.getJSONObject(i);

                            Iterator<String> iterator = walletEntry.keys();
                            while (iterator.hasNext()) {

                                String currentKey = iterator.next();
                                walletBalance += Double.parseDouble(walletEntry.optString(currentKey));
                                // The usable share is the balance capped at 100. For example, a
                                // balance of 150 gives 100, and a balance of 60 gives 60.
                                maxWalletUse = walletBalance > 100 ? 100 : walletBalance;// usable wallet amount is capped at 100

                                AppUtils.logMessage(AppUtils.LogLevel.e, "RESPONSE", "LLL11: " + walletBalance + " maxBalance=" + maxWalletUse);
                            }
                        }
                    } else if (json.getInt("success") != 0) {
                        Log.d("Error", "getWebResponse: Something went wrong");
                    }

                    // Runs for every success value, so a failed lookup shows a balance of 0.00 and
                    // disables the box.
                    tvWalletAmount.setText(currencySymbol + String.format("%.2f", walletBalance));
                    tvPriceFinal.setText(currencySymbol + String.format("%.2f", finalAmount));

                    // Checking the box fires the wallet listener when the state changes, and the
                    // listener replaces the full total just shown with the net amount.
                    if (maxWalletUse != 0)
                    {
                        tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this,com.TCY.android.R.color.black));
                        cbWallet.setChecked(true);
                    }
                    else {
                        cbWallet.setChecked(false);
                        tvWalletInst.setEnabled(false);
                        cbWallet.setEnabled(false);
                        tvWalletAmount.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.TCY.android.R.color.grey));
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                    AppUtils.reportCrashWithParams(this, type, requestParams, result, e);
                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "RESPONSE", "LLL: " + e);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Performs the default back action, then also calls finish() for a pending order, which is
     * marked by the PRODUCTARRAY extra.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (getIntent().getExtras() != null) {
            String pendingPack = getIntent().getExtras().getString("PRODUCTARRAY");
            if (pendingPack != null) {
                Log.d("HHJJ", "onCreate: " + pendingPack);
                finish();
            }
        }
    }

    /**
     * Routes clicks by view id to apply-promo, promo-panel toggle or confirm-order handling.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == btnApplyPromo.getId()) {

            promoCode = etPromoCode.getText().toString().trim();
            // A blank or whitespace-only code shows a toast and sends no request.
            if (promoCode.length() <= 0) {
                AppUtils.showToast(this, getString(R.string.valid_promocode));
                return;
            }

            if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {

                // Hides the soft keyboard before the loading indicator appears.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                AppUtils.showLoadingSimple(this, null, false);
                applyPromocode();
            } else {
                AppUtils.showToast(this, "Please check your internet connection.");
            }

        } else if (v.getId() == tvPromoCode.getId()) {

            // Each tap on the promo link shows or hides the promo entry panel.
            if (promoView.getVisibility() == View.VISIBLE) {
                promoView.setVisibility(View.GONE);
            } else {
                promoView.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == confirmButton.getId()) {

            // Builds the same comma-joined ids as the cart action and passes the undiscounted
            // finalAmount as the amount.
            String userId = PrefsHelper.getString(BuyPacksWalletWork.this, "user_id");
            String amount = finalAmount + "";
            String groupId = "", productId = "", month = "";
            for (int i = 0; i < packs.size(); i++) {
                groupId = groupId + packs.get(i).getGroupId();
                productId = productId + packs.get(i).getProductId();
                month = month + packs.get(i).getMonth();
                if (i != packs.size() - 1) {
                    groupId = groupId + ",";
                    productId = productId + ",";
                    month = month + ",";
                }
            }

            // Read at confirm time, so the last state of the box decides whether the wallet is
            // used.
            useWallet = cbWallet.isChecked() ? "1" : "0";
            if (groupId.length() > 0 && productId.length() > 0 && month.length() > 0) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "html generated", "user_id=" + userId + "&group_id=" + groupId + "&product_id=" + productId + "&month=" + month + "&amount=" + amount);
                startPayment(BuyPacksWalletWork.this, userId, groupId, productId, month, amount, promoCode, useWallet);
            }

        }
    }

}
