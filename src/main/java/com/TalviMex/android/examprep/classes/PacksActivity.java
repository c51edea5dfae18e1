/*
 * Shows the plans of one category and lets the user pick one. onCreate resolves the category from
 * intent extras or stored preferences and sets up the toolbar and list. It then calls loadPlans,
 * which posts a form request through ServiceCallTask behind a loading indicator. The reply returns
 * to onResult, which stores the currency and turns each pack in the JSON into an OptionItem for
 * PlanListAdapter, or shows a message in place of the list. A broadcast receiver registered in
 * onResume and unregistered in onPause reports connection failures the same way, and the try-again
 * text reruns loadPlans.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.PlanListAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.OptionItem;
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

/**
 * Plans and pricing of one main category (extras "category_id" and "category_name"). Each pack the
 * plan_price service lists becomes one card of PlanListAdapter; tapping a plan in its grid stores
 * it as the cart and opens the order summary (BuyPacksWalletWork).
 */
public class PacksActivity extends AppCompatActivity implements ResultCallback, View.OnClickListener {

    RecyclerView packsList;
    TextView noItemText, tryAgainText;
    /**
     * Rebuilt on each loadPlans call; onResult hands the latest one to the crash report when the
     * reply cannot be parsed.
     */
    FormBody.Builder requestParams;
    /**
     * Set once in onCreate; categoryId is sent with every request, while categoryName only titles
     * the toolbar.
     */
    String categoryId, categoryName;

    /**
     * Asks the plan_price service for the packs of categoryId. The reply is handled in onResult
     * under PLAN_PRICE_SERVICE.
     */
    void loadPlans() {
        // When offline no request is made and the message offers retry, whose tap calls this
        // method again.
        if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
            noItemText.setVisibility(View.GONE);
            tryAgainText.setVisibility(View.GONE);
            // A fresh builder each time, so a retry does not send user_id and category_id twice.
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestParams.add("category_id", categoryId);

            String url = AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/exam_prep.php/plan_price";
            ServiceCallTask task = new ServiceCallTask(this, url, requestParams, AppUtils.ApiRequestType.PLAN_PRICE_SERVICE, this);
            // The indicator stays up until onResult or the network receiver dismisses it.
            AppUtils.showLoadingWithTask(this, "Loading...", task, false);
            task.execute();
        } else {
            showMessage("Please check your internet connection.", true);
        }
    }

    /**
     * Replaces the list with a message; retry offers the try-again text below it.
     */
    private void showMessage(String message, boolean retry) {
        packsList.setVisibility(View.GONE);
        noItemText.setVisibility(View.VISIBLE);
        // API 24 and later need the flag form; both branches render HTML tags, so a message from
        // the server may carry markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noItemText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            noItemText.setText(Html.fromHtml(message));
        }
        // With retry false the message stands alone, as for an empty pack list or a failure
        // reported by the server.
        tryAgainText.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packs_activity);

        // Without extras the stored main category is shown, as every caller passes it.
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        // An empty extra counts as missing too, since TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(categoryId))
            categoryId = PrefsHelper.getString(this, "main_cat_id");
        if (TextUtils.isEmpty(categoryName))
            categoryName = PrefsHelper.getString(this, "main_cat_name");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // For example, a category named "Math" gives "Math Plans"; with no name from either source
        // the title is just "Plans".
        getSupportActionBar().setTitle(TextUtils.isEmpty(categoryName) ? "Plans" : categoryName + " Plans");

        packsList = (RecyclerView) findViewById(R.id.packs_list);
        packsList.setLayoutManager(new LinearLayoutManager(this));
        noItemText = (TextView) findViewById(R.id.no_item_text);
        tryAgainText = (TextView) findViewById(R.id.try_again);
        tryAgainText.setOnClickListener(this);

        AppUtils.logMessage(AppUtils.LogLevel.e, "PacksActivity", "category_id=" + categoryId);
        // The views must be found before this call, because loadPlans and showMessage touch them.
        loadPlans();
    }

    @Override
    public void onClick(View v) {
        // The id check limits reloads to taps on the try-again text.
        if (v.getId() == tryAgainText.getId())
            loadPlans();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                // CLEAR_TOP closes the activities above an existing dashboard in the task rather
                // than stacking another copy on top of this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        // Both handled items also fall through to super, so its return value is used in every
        // case.
        return super.onOptionsItemSelected(item);
    }

    /**
     * ServiceCallTask sends this action when the call fails for want of a connection; the loading
     * indicator then goes and the list is replaced by the message with its try-again text.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is the same text as the message shown, and matching ignores case.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // No reply will reach onResult for this request, so the indicator is dismissed
                // here.
                AppUtils.dismissProgress();
                showMessage("Please check your internet connection.", true);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws; the catch keeps onPause from
        // crashing in that case.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, so broadcasts sent while the activity is paused are not
        // received.
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onResult(String result, AppUtils.ApiRequestType type) {
        // Dismissed before the finishing check so the indicator does not outlive the activity.
        AppUtils.dismissProgress();
        // Returning early avoids updating the views of an activity that is closing.
        if (isFinishing())
            return;

        // An empty reply shows a retryable error without any attempt to parse it.
        if (result.toString().isEmpty()) {
            showMessage("An error occurred! Please try again.", true);
            return;
        }
        switch (type) {
            case PLAN_PRICE_SERVICE:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any success value other than 1 shows the server's own message, without
                    // retry.
                    if (jsonObject.getInt("success") == 1) {
                        // currency_type 1 is rupees, anything else dollars. It is stored so the
                        // order summary opened from a plan starts with the same symbol.
                        int currency = jsonObject.has("currency_type") ? jsonObject.getInt("currency_type") : 1;
                        PrefsHelper.putInt(this, "currency_type", currency);

                        // Each pack: its name (key, also the fallback description of its plans),
                        // an HTML description, a footer text (name; empty hides the footer), the
                        // plan type (position; 4 shows plan names only) and its plans, kept as
                        // JSON text for PlanListAdapter to parse.
                        JSONArray packsArray = jsonObject.getJSONArray("packs");
                        List<OptionItem> packs = new ArrayList<>();
                        for (int i = 0; i < packsArray.length(); i++) {
                            JSONObject packObj = packsArray.getJSONObject(i);
                            OptionItem pack = new OptionItem();
                            // getString and getJSONArray throw when a pack lacks pack_name or
                            // plans, which sends the whole reply to the error branch; the optional
                            // fields fall back to empty text or 0.
                            pack.setKey(packObj.getString("pack_name"));
                            pack.setDescription(packObj.optString("description"));
                            pack.setName(packObj.optString("footer"));
                            pack.setPosition(packObj.optInt("plan_type"));
                            pack.setType(packObj.getJSONArray("plans").toString());
                            packs.add(pack);
                        }

                        // An empty packs array is still a successful reply, but it gets a plain
                        // message without retry.
                        if (packs.size() > 0) {
                            packsList.setVisibility(View.VISIBLE);
                            noItemText.setVisibility(View.GONE);
                            tryAgainText.setVisibility(View.GONE);
                            // The currency is passed here as well as stored, so the cards use the
                            // value from this reply.
                            packsList.setAdapter(new PlanListAdapter(this, packs, currency));
                        } else {
                            showMessage("No plans are available for this category.", false);
                        }
                    } else {
                        showMessage(jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    showMessage("An error occurred! Please try again.", true);
                    AppUtils.reportCrashWithParams(this, type, requestParams, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
