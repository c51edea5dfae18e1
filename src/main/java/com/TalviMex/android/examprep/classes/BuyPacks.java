/*
 * Shows the exam packs the user selected as an order summary, lets the user apply a promocode, and
 * sends the selection to a payment web page. The selected packs are kept as a Gson-serialized list
 * under the "selectedPacks" preference. onCreate and onResume read that list into packs; onPause,
 * onCancel and startPayment write it back. total is recomputed as the sum of pack prices each time
 * the list is loaded or shrinks. Promocode checks go through ServiceCallTask and come back to
 * onResult with their request type, which then shows or clears the applied-promo views. Confirming
 * by button or cart menu item joins the pack ids into comma-separated strings and opens
 * PaymentWebView with them in the URL.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.OrderAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.OrderItem;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own network result callback, as the cancel listener for the adapter's remove
 * buttons, and as the click listener for the promo link and confirm button. onResult and onClick
 * dispatch by request type or by view id.
 */
public class BuyPacks extends AppCompatActivity implements ResultCallback, OrderAdapter.OnCancelListener,View.OnClickListener {
    Button confirmButton;
    View networkLayer;
    RelativeLayout dialogParent;
    OrderAdapter adapter;
    /**
     * Sum of getPrice over packs, without any discount. It is sent as total_amount in the promo
     * check and as amount to the payment page. A successful promo only changes the text in
     * priceFinal, never this field.
     */
    Double total = 0.0;
    EditText promoInput;
    /**
     * The code last entered in the dialog. It is reset to empty when a pack is removed or when the
     * server rejects the code. Whatever value it holds is appended to the payment URL.
     */
    String promoCode = "";
    TextView promoText, priceFinal, totalLabel, tryAgainButton, networkMessage, networkTitle;
    /**
     * The list object is replaced whenever the preference parses to a non-null list in onCreate or
     * onResume, and the adapter is then rebuilt around the new list.
     */
    List<OrderItem> packs;
    TextView priceTotal;
    ListView packsList;
    TextView promoButton,noItemText;
    LinearLayout parentLayout, promoAppliedLayout;
    /**
     * Form body of the last promocode check, kept as a field so onResult can pass it to the crash
     * report on a JSON error. It is null until checkPromocode runs with a network available.
     */
    FormBody.Builder promoRequest;
    /**
     * Kept so onResult can dismiss the dialog when the promo response arrives; null until the
     * dialog is first shown.
     */
    AlertDialog promoDialog;

    /**
     * Builds a new dialog on every call and replaces the promoInput, dialogParent and promoDialog
     * fields. The positive button does not dismiss the dialog: it hides the body and shows a
     * loading indicator, and the CHECK_PROMOCODE branch of onResult dismisses the dialog and
     * restores dialogParent.
     */
    private void showPromoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_promocode, null);

        View titleView = dialogView.findViewById(R.id.dialog_view_title);
        dialogParent = (RelativeLayout) dialogView.findViewById(R.id.dialog_parent);

        CustomTextviews titleText = (CustomTextviews) titleView.findViewById(R.id.dialog_title_text);
        CustomTextviews buttonCrossIcon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
        titleText.setText("Apply Promocode");

        promoInput = (EditText) dialogView.findViewById(R.id.entertext);
        Button button_positive = (Button) dialogView.findViewById(R.id.dialog_pos_btn);

        titleText.setFontType(AppUtils.FontType.WEBLYSLEEK, 0);
        buttonCrossIcon.setFontType(AppUtils.FontType.ICON_FONT, 0);

        builder.setView(dialogView);
        promoDialog = builder.create();
        // Outside taps do not close the dialog, so the cross icon remains the in-dialog way to
        // close it, and that path also hides the keyboard.
        promoDialog.setCanceledOnTouchOutside(false);


        button_positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming means a code made only of spaces counts as empty and gets the
                // validation toast instead of a server call.
                promoCode = promoInput.getText().toString().trim();
                if (promoCode.length() > 0) {

                    if (ConnectivityChecker.getInstance(BuyPacks.this).isNetworkAvailable()) {
                        // Hides the soft keyboard and the dialog body while the request runs; the
                        // loading indicator shown next is dismissed in onResult.
                        BuyPacks.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialogParent.setVisibility(View.GONE);
                        AppUtils.showLoadingSimple(BuyPacks.this, "", false);
                        checkPromocode();

                    } else {
                        AppUtils.showToast(BuyPacks.this, "Please check your internet connection.");
                    }
                } else {
                    AppUtils.showToast(BuyPacks.this, getString(R.string.valid_promocode));
                }
            }
        });

        buttonCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyPacks.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                promoDialog.dismiss();
            }
        });
        promoDialog.show();
    }

    /**
     * Builds a GET URL on the www domain with the order fields as query parameters and opens
     * PaymentWebView with it. Without a network it shows only a snackbar, and the cart and this
     * screen stay as they are.
     */
    public void startPayment(Context context,String userId,String groupId,String productId,String month,String amount,String promoCode)
    {
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable())
        {
            String url = AppUtils.getWwwDomain(this) + "/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id="+userId+"&group_id="+groupId+"&product_id="+productId+"&month="+month+"&amount="+amount+"&promocode="+promoCode;
            Intent intent = new Intent(context, PaymentWebView.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
            // After launching, this activity finishes and the cart is emptied, so returning to
            // this screen shows no packs.
            BuyPacks.this.finish();
            // The list must be cleared before saving because onPause, which runs after finish,
            // writes packs again. A still-full list would restore the cart there.
            packs.clear();
            PrefsHelper.putString(BuyPacks.this, "selectedPacks",  new Gson().toJson(packs));
        }
        else
        {
            AppUtils.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * Joins the product, group and month ids of packs into three parallel comma-separated strings;
     * for example, two packs with product ids 5 and 9 give "5,9". These are posted with the user
     * id, total and promoCode to check_promocode. The reply arrives in onResult as
     * CHECK_PROMOCODE. Both the dialog button and the network layer's try-again button call this
     * method.
     */
    void checkPromocode() {
        String productId = "", groupId = "", month = "";
        String baseUrl = AppUtils.getServicesDomain(BuyPacks.this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_promocode";

        for (int i = 0; i < packs.size(); i++) {
            // A comma goes before every item except the first, so there is no trailing separator.
            // An empty list sends three empty strings.
            if (i != 0) {
                productId += ",";
                groupId += ",";
                month += ",";
            }
            productId += packs.get(i).getProductId();
            groupId += packs.get(i).getGroupId();
            month += packs.get(i).getMonth();
        }

        if (ConnectivityChecker.getInstance(BuyPacks.this).isNetworkAvailable()) {
            promoRequest = new FormBody.Builder();
            promoRequest.add("user_id", PrefsHelper.getString(BuyPacks.this, "user_id"));
            promoRequest.add("product_id", productId);
            // Concatenating a Double gives its Java string form, for example 499.0 rather than
            // 499.
            promoRequest.add("total_amount", "" + total);
            promoRequest.add("group_id", "" + groupId);
            promoRequest.add("month_id", month);
            promoRequest.add("promocode", promoCode);

            // The final argument makes this activity the receiver of onResult for this call.
            new ServiceCallTask(BuyPacks.this,baseUrl, promoRequest, AppUtils.ApiRequestType.CHECK_PROMOCODE, BuyPacks.this).execute();
        } else {
            AppUtils.showToast(BuyPacks.this, "Please check your internet connection.");
        }
    }

    /**
     * Removes the row from both packs and the adapter. It also drops any applied promo, since that
     * check was made against the previous set of packs. If no packs are left, the empty list is
     * saved and the screen closes. Otherwise total is recomputed and both price fields show the
     * new undiscounted sum; for example, removing a 300 pack from 300 and 200 shows 200 in both.
     */
    @Override
    public void onCancel(View buttonRemove, int removePosition) {
        packs.remove(removePosition);
        adapter.removeItem(removePosition);
        promoCode = "";

        if (packs.size() == 0) {
            // The empty cart is saved before finishing; onPause would write the same empty list
            // again.
            PrefsHelper.putString(BuyPacks.this, "selectedPacks",  new Gson().toJson(packs));
            BuyPacks.this.finish();
        } else {
            Double sum = 0.0;
            for (int i = 0; i < packs.size(); i++) {
                double values = packs.get(i).getPrice();
                sum += values;
            }
            total = sum;

            // Hides the applied-promo views and shows the promo link again so a new code can be
            // checked against the remaining packs.
            promoAppliedLayout.setVisibility(View.GONE);
            promoText.setVisibility(View.GONE);

            promoButton.setVisibility(View.VISIBLE);

            // Subtotal and final price show the same value because no promo applies after a
            // removal.
            priceTotal.setText("\u20B9 "+AppUtils.formatPrice("" + sum));
            priceFinal.setText("\u20B9 "+AppUtils.formatPrice("" + sum));
            totalLabel.setText("Total");
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == promoButton.getId()) {
            showPromoDialog();
        } else if (v.getId() == confirmButton.getId()) {

            String userId = PrefsHelper.getString(BuyPacks.this, "user_id");
            String amount = "" + total;
            String month = "";
            String groupId = "";
            String productId = "";

            // Unlike checkPromocode, the comma is added after every item except the last, which
            // gives the same result; for example, groups 2 and 7 give "2,7".
            for (int i = 0; i < packs.size(); i++) {
                groupId += packs.get(i).getGroupId();
                productId += packs.get(i).getProductId();
                month += packs.get(i).getMonth();

                if (i != packs.size() - 1) {
                    groupId += ",";
                    productId += ",";
                    month += ",";
                }
            }

            // An empty cart leaves all three strings empty, so confirming does nothing.
            if (groupId.length() > 0 && productId.length() > 0 && month.length() > 0) {
                String html = "user_id="+userId+"&group_id="+groupId+"&product_id="+productId+"&month="+month+"&amount="+amount;
                AppUtils.logMessage(AppUtils.LogLevel.e,"html generated",html);
                startPayment(BuyPacks.this,userId,groupId,productId,month,amount,promoCode);
            }
        }
    }

    /**
     * Binds the views, reads the saved packs and, if there are any, builds the adapter and shows
     * their sum. onResume runs right after onCreate and repeats the parsing and totalling, so on
     * first start the list is read and the adapter is built twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_packs);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        getSupportActionBar().setTitle("Order Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = ((View) findViewById(R.id.network_layer));
        ImageView networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 1);
        networkTitle = (TextView) networkLayer.findViewById(R.id.title);
        networkMessage = (TextView) networkLayer.findViewById(R.id.message);

        // Re-runs the promocode check with the current promoCode and packs; no loading indicator
        // is shown on this path.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPromocode();
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm_order);
        confirmButton.setOnClickListener(this);

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        packsList = (ListView) findViewById(R.id.mListView);
        priceTotal = (TextView) findViewById(R.id.tv_price_total);

        promoButton = (TextView) findViewById(R.id.tv_promo_code);
        // The Html.fromHtml overload with a mode flag exists from API 24 (N); older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promoButton.setText(Html.fromHtml("<u>Apply Promocode</u>?", Html.FROM_HTML_MODE_LEGACY));
        } else {
            promoButton.setText(Html.fromHtml("<u>Apply Promocode</u>?"));
        }

        promoText = (TextView) findViewById(R.id.promo_txt);
        promoAppliedLayout = (LinearLayout) findViewById(R.id.promocode_applied);

        priceFinal = (TextView) findViewById(R.id.tv_price_final);
        totalLabel = (TextView) findViewById(R.id.tv_total);
        promoButton.setOnClickListener(this);

        noItemText = (TextView) findViewById(R.id.no_item_text);
        // Starting from an empty list keeps packs non-null when the preference is absent or cannot
        // be parsed.
        packs = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderItem>>() {
            }.getType();
            String temp = PrefsHelper.getString(BuyPacks.this, "selectedPacks");
            // A null parse result keeps the empty list. A parse exception is logged and also
            // leaves the empty list in place.
            if (gson.fromJson(temp, type) != null) {
                packs = gson.fromJson(temp, type);
            }
        }catch (Exception e)
        {
            AppUtils.logMessage(AppUtils.LogLevel.e,"Error","while converting gson ");
        }

        // With no saved packs no adapter is set, total stays 0.0, and priceTotal keeps its layout
        // text.
        if (packs.size() > 0) {
            adapter = new OrderAdapter(BuyPacks.this, packs);
            packsList.setAdapter(adapter);
            adapter.setOnCancelListener(this);

            Double sum = 0.0;
            for (int i = 0; i < packs.size(); i++) {
                double values = packs.get(i).getPrice();
                sum += values;
            }
            total = sum;
            priceTotal.setText("\u20B9 "+AppUtils.formatPrice("" + total));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.order_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Repeats the confirm-button path: joins the pack ids, requires them to be non-empty,
            // then starts payment with the current promoCode.
            case R.id.action_cart:
                String userId = PrefsHelper.getString(BuyPacks.this, "user_id");
                String amount = "" + total;
                String groupId = "";
                String productId = "";
                String month = "";

                for (int i = 0; i < packs.size(); i++) {
                    groupId += packs.get(i).getGroupId();
                    productId += packs.get(i).getProductId();
                    month += packs.get(i).getMonth();

                    if (i != packs.size() - 1) {
                        groupId += ",";
                        productId += ",";
                        month += ",";
                    }
                }

                if (groupId.length() > 0 && productId.length() > 0 && month.length() > 0) {
                    String html = "user_id="+userId+"&group_id="+groupId+"&product_id="+productId+"&month="+month+"&amount="+amount;
                    AppUtils.logMessage(AppUtils.LogLevel.e,"html generated",html);
                    startPayment(BuyPacks.this,userId,groupId,productId,month,amount,promoCode);
                }
                break;
            // Opens the dashboard with a left slide. This activity is not finished here; the
            // clear-top flag removes it only when the dashboard is already below it in the task.
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                // Closing all the Activities from stack
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;
        }

        // Every item, including those already handled, also goes to the superclass, and the
        // superclass result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered in onResume and unregistered in onPause for an action string equal to the toast
     * text. When a broadcast with that action arrives, the same text is shown as a toast.
     */
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection."))
                            AppUtils.showToast(BuyPacks.this, "Please check your internet connection.");
        }
    };

    @Override
    protected void onPause() {
        // unregisterReceiver throws when the receiver is not registered. The exception is printed,
        // and the cart save below still runs.
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cart is saved on every pause, so removals survive leaving the screen.
        PrefsHelper.putString(BuyPacks.this, "selectedPacks",  new Gson().toJson(packs));
        super.onPause();
    }

    /**
     * Reloads the cart from preferences so changes saved by other screens appear on return. If the
     * parse gives null or fails, the packs already in memory are kept.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(connectionReceiver, new IntentFilter("Please check your internet connection."));
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderItem>>() {
            }.getType();
            String temp = PrefsHelper.getString(BuyPacks.this, "selectedPacks");
            if (gson.fromJson(temp, type) != null) {
                packs = gson.fromJson(temp, type);
            }
        }catch (Exception e)
        {
            AppUtils.logMessage(AppUtils.LogLevel.e,"Error","while converting gson ");
        }


        // If the reloaded list is empty, the adapter and prices are left as they were.
        if (packs.size() > 0) {
            adapter = new OrderAdapter(BuyPacks.this, packs);
            packsList.setAdapter(adapter);
            adapter.setOnCancelListener(this);

            Double sum = 0.0;
            for (int i = 0; i < packs.size(); i++) {
                double values = packs.get(i).getPrice();
                sum += values;
            }
            total = sum;

            priceTotal.setText("\u20B9 "+AppUtils.formatPrice("" + total));
        }
    }

    @Override
    public void onResult(String result, final AppUtils.ApiRequestType requestType) {
        switch (requestType) {
            // Appends each pack from packs_data to the current list without clearing it, then
            // rebuilds the adapter and recomputes total. When success is not 1, the order layout
            // is hidden and the server message is shown as HTML in noItemText.
            case GET_ORDERS:
                AppUtils.dismissProgress();
                if (!result.toString().isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int check = jsonObject.getInt("success");
                        if (check == 1) {
                            String data = jsonObject.getString("packs_data");
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderItem pack = new OrderItem();
                                JSONObject object = jsonArray.getJSONObject(i);
                                pack.setPackDate(object.getString("pack_date"));
                                pack.setPackId(object.getString("pack_id"));
                                pack.setPackName(object.getString("pack_name"));
                                // getInt drops any fractional part of the price; for example,
                                // 499.5 becomes 499.
                                pack.setPrice(object.getInt("pack_price"));
                                packs.add(pack);
                            }

                            if (packs.size() > 0) {
                                adapter = new OrderAdapter(BuyPacks.this, packs);
                                packsList.setAdapter(adapter);
                                adapter.setOnCancelListener(this);

                                Double sum = 0.0;
                                for (int i = 0; i < packs.size(); i++) {
                                    double values = packs.get(i).getPrice();
                                    sum += values;
                                }
                                total = sum;
                                priceTotal.setText("\u20B9 " + AppUtils.formatPrice("" + total));
                            }
                        } else {
                            noItemText.setVisibility(View.VISIBLE);
                            parentLayout.setVisibility(View.GONE);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                noItemText.setText(Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                noItemText.setText(Html.fromHtml(jsonObject.getString("message")));
                            }
                        }
                    } catch (org.json.JSONException e) {

                        AppUtils.logMessage(AppUtils.LogLevel.e,"Exception","Exception......");
                        AppUtils.reportCrashWithParams(this,requestType,promoRequest,result,e);

                    } catch (Exception e) {
                        AppUtils.logMessage(AppUtils.LogLevel.e,"Exception","Exception......");
                    }


                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                }
                break;
            // Closes the dialog and the loading indicator started by its positive button.
            // promoDialog is null until the dialog has been shown once, so this step is skipped
            // then.
            case CHECK_PROMOCODE:
                if (promoDialog != null) {
                    promoDialog.dismiss();
                    dialogParent.setVisibility(View.VISIBLE);
                    AppUtils.dismissProgress();
                }

                if (!result.toString().isEmpty()) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        int success = jObject.getInt("success");
                        // A rejected code is cleared so it is not passed to the payment URL, and
                        // the server message is shown in an information dialog.
                        if (success == 0) {
                            promoCode = "";
                            AppUtils.showDialogWithFlags(BuyPacks.this, "Information", jObject.getString("message"), 1, 0);
                        } else {
                            // On success, the promo link is swapped for the applied-promo views.
                            // The label becomes Sub Total, and the two prices show the server's
                            // total_amount and final_amount. total keeps the undiscounted sum, and
                            // payment receives that sum together with promoCode.
                            promoAppliedLayout.setVisibility(View.VISIBLE);
                            promoText.setVisibility(View.VISIBLE);
                            promoButton.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Concatenating with an empty string turns the Spanned into plain
                                // text, so any HTML styling in the message is dropped.
                                promoText.setText("" + Html.fromHtml(jObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                promoText.setText("" + Html.fromHtml(jObject.getString("message")));
                            }

                            totalLabel.setText("Sub Total");
                            priceTotal.setText("\u20B9 "+AppUtils.formatPrice(jObject.getString("total_amount")));
                            priceFinal.setText("\u20B9 "+AppUtils.formatPrice(jObject.getString("final_amount")));
                        }
                    } catch (org.json.JSONException e) {
                        noItemText.setVisibility(View.VISIBLE);
                        parentLayout.setVisibility(View.GONE);
                        noItemText.setText("An error occurred! Please try again.");

                        AppUtils.reportCrashWithParams(this,requestType,promoRequest,result,e);

                    } catch (Exception e) {
     noItemText.setVisibility(View.VISIBLE);
                        parentLayout.setVisibility(View.GONE);
                        noItemText.setText("An error occurred! Please try again.");
                    }
                } else {
                    AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
                }
                break;
        }
    }
}
