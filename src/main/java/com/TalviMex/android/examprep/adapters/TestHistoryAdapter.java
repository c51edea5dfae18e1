/*
 * Lists past test attempts from TestConfig rows, each with a coloured initial badge and a
 * collapsible panel holding Analysis/Scorecard, Share and Take Similar buttons. Click handlers
 * start WebLink_new, GeneralAnalysis or a share chooser, choosing by the row's note and weight.
 * For weight-1 rows, Take Similar posts a form through ServiceCallTask with this adapter as the
 * ResultCallback. onResult then opens either WebLink_new, using the link, headerText and isHeader
 * fields saved at click time, or TestInfo for a test id from the server. The static
 * TestHistory.testHistoryPage view is hidden while that request runs and shown again when the
 * result arrives.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.classes.WebLink_new;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.TestConfig;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> implements ResultCallback {

    /**
     * Static, so all instances share one list, and each constructor replaces it with an empty one;
     * onResult and the handlers all read rows from it.
     */
    public static ArrayList<TestConfig> items;
    Context context;
    /**
     * link, headerText and isHeader are written by the click handlers before a request and read in
     * onResult, so they carry the clicked row across the network call.
     */
    String link, headerText, mainCatId;
    int isHeader;
    /**
     * Holds the row being bound; it is reassigned on every bind.
     */
    TestConfig current;
    /**
     * Kept as a field so onResult can send the posted form to crash reporting if parsing fails.
     */
    okhttp3.FormBody.Builder params;
    DatabaseHelper dbHelper;
    /**
     * Three badge colours chosen by position % 3; for example, position 4 gives index 1, the
     * second colour.
     */
    int[] colors;

    public TestHistoryAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.colors = new int[]{ContextCompat.getColor(context, R.color.th1), ContextCompat.getColor(context, R.color.th2), ContextCompat.getColor(context, R.color.th3)};
        this.dbHelper = AppUtils.getDatabase(context);
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the appended one.
     */
    public void addItem(TestConfig config) {
        items.add(config);
        notifyDataSetChanged();
    }

    /**
     * Only sends when the network is available; otherwise it shows a snackbar and onResult is
     * never called. The form carries the test ids, the stored user_id, the fixed mode "app" and
     * the category. The loading dialog is tied to the task, and the page stays hidden until
     * onResult makes it visible again.
     */
    protected void requestSimilar(String test_ids, String category_id) {
        if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
            params = new okhttp3.FormBody.Builder();
            params.add("testids", test_ids);
            params.add("user_id", PrefsHelper.getString(context, "user_id"));
            params.add("mode", "app");
            params.add("whichCategory", category_id);
            ServiceCallTask cTask = new ServiceCallTask(context,
                    AppUtils.getWwwDomain(context) + "/CreaTest/gensetSimilarSoftware.php", params, AppUtils.ApiRequestType.GEN_SIMILAR, this);
            AppUtils.showLoadingWithTask(context, "Please wait...", cTask, false);
            TestHistory.testHistoryPage.setVisibility(View.GONE);
            cTask.execute();
        } else {
            AppUtils.showNoInternetSnackbar(TestHistory.testHistoryPage);
        }
    }

    @Override
    public void onBindViewHolder(final TestHistoryViewHolder holder, final int position) {

        current = items.get(position);

        holder.title.setText(current.getSubject());

        // Takes the subject's first character, so an empty subject throws
        // StringIndexOutOfBoundsException.
        holder.letterBadge.setText("" + current.getSubject().charAt(0));
        // The badge background must be a LayerDrawable with a GradientDrawable layer under
        // R.id.circle_bg; otherwise a cast fails.
        GradientDrawable draw = (GradientDrawable)((LayerDrawable)holder.letterBadge.getBackground()).findDrawableByLayerId(R.id.circle_bg);
        draw.setColor(colors[position%3]);

        AppUtils.setTypefaceForView(context, holder.title, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        AppUtils.setTypefaceForView(context, holder.date, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
        AppUtils.setTypefaceForView(context, holder.score, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);

        holder.score.setText(current.getTopic());
        // Joins chapter, topic and note; for example chapter "X", topic "45" and note "Challenge"
        // read as "X | Score: 45 | Challenge".
        holder.date.setText(current.getChapter() + " | Score: " + current.getTopic() + " | " + current.getNote());

        holder.optionsPanel.setTag(position);

        // A note equal to "Challenge" in any letter case labels the button Scorecard; the analysis
        // handler uses the same test.
        if(items.get(position).getNote().equalsIgnoreCase("Challenge"))
            holder.analysisButton.setText("Scorecard");
        else
            holder.analysisButton.setText("Analysis");

        holder.analysisButton.setFont(AppUtils.FontType.CALLIBRI,0);
        holder.shareButton.setFont(AppUtils.FontType.CALLIBRI,0);
        holder.similarButton.setFont(AppUtils.FontType.CALLIBRI,0);

        // The panel and arrow are restored from isActive on every bind, because recycled holders
        // keep the previous row's state.
        if (current.isActive()) {
            holder.optionsPanel.setVisibility(View.VISIBLE);
            // setBackground exists from API 16 (Jelly Bean); older devices fall back to
            // setBackgroundResource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.optionsIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowup));
            else
                holder.optionsIcon.setBackgroundResource(R.drawable.arrowup);
        } else {
            holder.optionsPanel.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.optionsIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowdown));
            else
                holder.optionsIcon.setBackgroundResource(R.drawable.arrowdown);
        }

        // An empty getLanguage hides Share; the share text appends that value after "Test:".
        if(items.get(position).getLanguage().equals(""))
            holder.shareButton.setVisibility(View.GONE);
        else
            holder.shareButton.setVisibility(View.VISIBLE);

        // A duration of 0 hides Take Similar.
        if(items.get(position).getDuration() == 0)
            holder.similarButton.setVisibility(View.GONE);
        else
            holder.similarButton.setVisibility(View.VISIBLE);

        // Uses the position captured at bind time. addItem and both toggle handlers call
        // notifyDataSetChanged, so rows are rebound with current positions after these changes.
        // The toggle stores isActive so the panel state survives recycling, and the rebind also
        // flips the arrow icon.
        holder.mainLayer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (holder.optionsPanel.isShown()) {
                    holder.optionsPanel.setVisibility(View.GONE);
                    items.get(position).setActive(false);
                } else {
                    holder.optionsPanel.setVisibility(View.VISIBLE);
                    items.get(position).setActive(true);
                }
                notifyDataSetChanged();
            }
        });

        // Same toggle as a tap on the row, so either target opens or closes the panel.
        holder.optionsIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (holder.optionsPanel.isShown()) {
                    holder.optionsPanel.setVisibility(View.GONE);
                    items.get(position).setActive(false);
                } else {
                    holder.optionsPanel.setVisibility(View.VISIBLE);
                    items.get(position).setActive(true);
                }
                notifyDataSetChanged();
            }
        });

        // FLAG_ACTIVITY_NEW_TASK is set because context may not be an Activity, and starting an
        // activity from a non-Activity context needs a new task.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
                String shareBody = "Hey! Just took a test on Quizvale. Cool Experience.\nWant to try it?\nDownload Quizvale App:" + AppUtils.getAppDomain(context) + "\nTest:" + items.get(position).getLanguage();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });

        // Three cases. A Challenge note opens WebLink_new on getComment. Weight 1 opens
        // GeneralAnalysis with the test's extras. Any other row opens WebLink_new on getComment,
        // or on a built test-platform URL when the comment is empty.
        holder.analysisButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = null;
                if (items.get(position).getNote().equalsIgnoreCase("Challenge")) {
                    isHeader = items.get(position).getMaxScore();
                    headerText = items.get(position).getSubject();
                    i = new Intent(context, WebLink_new.class);
                    i.putExtra("link", items.get(position).getComment());
                    i.putExtra("is_header", items.get(position).getMaxScore());
                    i.putExtra("header_text", items.get(position).getSubject());
                } else if (items.get(position).getWeight() == 1) {
                    mainCatId = items.get(position).getDescription();
                    i = new Intent(context, GeneralAnalysis.class);
                    i.putExtra("boolFlag", false);
                    i.putExtra("testattempted", "");
                    i.putExtra("main_cat_id", items.get(position).getDescription());
                    i.putExtra("main_cat_name", items.get(position).getLabel());

                    // Counts test_json rows for this test id (getAuthor) and the stored user_id;
                    // both values are quoted by sqlEscapeString. A count of 0 sets
                    // no_entry_in_database to true.
                    int count = dbHelper.countRows("test_json","test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(items.get(position).getAuthor())) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(context, "user_id"))));
                    AppUtils.logMessage(AppUtils.LogLevel.e,"tets cout", "count= " + count);
                    if(count>0)
                        i.putExtra("no_entry_in_database",false);
                    else
                        i.putExtra("no_entry_in_database",true);

                    // A minScore above 1 turns on the sectional analysis.
                    if (items.get(position).getMinScore() > 1)
                        i.putExtra("show_sectional_analysis", true);
                    else
                        i.putExtra("show_sectional_analysis", false);

                    i.putExtra("test_name",items.get(position).getSubject());
                    i.putExtra("date",items.get(position).getChapter());
                    i.putExtra("isMock",items.get(position).getColumns());
                    i.putExtra("lang",items.get(position).getRows());
                    i.putExtra("ttakenId",items.get(position).getDifficulty());
                    i.putExtra("test_id", "" + items.get(position).getAuthor());
                    AppUtils.logMessage(AppUtils.LogLevel.e,"test id","history= " + items.get(position).getAuthor());
                } else {
                    i = new Intent(context, WebLink_new.class);
                    // The built URL carries the test id (getAuthor), the stored main_cat_id and
                    // user_id, the app version code, the taken id (getDifficulty) and the device's
                    // Android id.
                    link = !TextUtils.isEmpty(items.get(position).getComment()) ?
                            items.get(position).getComment() :
                            AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + items.get(position).getAuthor() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id")
                                + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + items.get(position).getDifficulty() + "&device_id=" + AppUtils.getAndroidId(context);
                    isHeader = items.get(position).getMaxScore();
                    headerText = items.get(position).getSubject();
                    i.putExtra("link", link);
                    i.putExtra("is_header", items.get(position).getMaxScore());
                    i.putExtra("header_text", items.get(position).getSubject());
                }
                context.startActivity(i);
            }
        });

        // Weight 1 goes through the server. link, isHeader and headerText are saved first, because
        // onResult opens that link when the response has handle 0. Other weights open the link
        // directly.
        holder.similarButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (items.get(position).getWeight() == 1) {
                    link = !TextUtils.isEmpty(items.get(position).getComment()) ?
                            items.get(position).getComment() :
                            AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + items.get(position).getAuthor() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id")
                                + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + items.get(position).getDifficulty() + "&device_id=" + AppUtils.getAndroidId(context);
                    isHeader = items.get(position).getMaxScore();
                    headerText = items.get(position).getSubject();
                    // getAuthor is sent as the test ids and getDescription as the category.
                    requestSimilar(items.get(position).getAuthor(), items.get(position).getDescription());
                } else {
                    link = !TextUtils.isEmpty(items.get(position).getComment()) ?
                            items.get(position).getComment() :
                            AppUtils.getWwwDomain(context) + "/app/test_platform/html.php?test_id=" + items.get(position).getAuthor() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id")
                                + "&platform=android&app_name=exam_prep&version=" + AppUtils.getVersionCode(context) + "&t_taken_id=" + items.get(position).getDifficulty() + "&device_id=" + AppUtils.getAndroidId(context);
                    isHeader = items.get(position).getMaxScore();
                    headerText = items.get(position).getSubject();
                    Intent i = new Intent(context, WebLink_new.class);
                    i.putExtra("link", link);
                    i.putExtra("is_header", items.get(position).getMaxScore());
                    i.putExtra("header_text", items.get(position).getSubject());
                    context.startActivity(i);
                }
            }
        });

    }

    @Override
    public TestHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_history_row, parent, false);
        return new TestHistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The three buttons are looked up inside optionsPanel, so they exist only when the row layout
     * nests them there.
     */
    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView title, date, score, letterBadge;
        ImageView optionsIcon;
        View optionsPanel, divider;
        RelativeLayout mainLayer;
        CustomTextviews analysisButton, similarButton, shareButton;

        public TestHistoryViewHolder(View itemView) {
            super(itemView);
            optionsIcon = itemView.findViewById(R.id.options);
            title = itemView.findViewById(R.id.test_name);
            letterBadge = itemView.findViewById(R.id.first_letter);
            date = itemView.findViewById(R.id.test_date);
            score = itemView.findViewById(R.id.score_txt);
            optionsPanel = itemView.findViewById(R.id.test_options);
            mainLayer = itemView.findViewById(R.id.main_layer);
            divider = itemView.findViewById(R.id.view);

            analysisButton = optionsPanel.findViewById(R.id.analysis);
            similarButton = optionsPanel.findViewById(R.id.take_similar);
            shareButton = optionsPanel.findViewById(R.id.share);
        }
    }

    /**
     * Handles only GEN_SIMILAR. It dismisses the progress dialog and shows the page before
     * parsing, so the screen returns whatever the outcome.
     */
    @Override
    public void onResult(String result, AppUtils.ApiRequestType requestType) {
        JSONObject jParser=null;
        switch (requestType) {
            case GEN_SIMILAR:
                AppUtils.dismissProgress();
                TestHistory.testHistoryPage.setVisibility(View.VISIBLE);
                // An empty response shows an error message and opens nothing.
                if(result.toString().isEmpty()) {
                    AppUtils.showSuccessSnackbar(TestHistory.testHistoryPage, "An error occurred! Please try again.");
                } else {
                    try {
                        jParser = new JSONObject(result);
                        int success = jParser.getInt("success");
                        // success > 0 and handle 0 open the link saved at click time. Any other
                        // handle opens TestInfo with the returned testid, lang and isMock, and the
                        // button label "Start".
                        if(success > 0){
                            int handle=jParser.getInt("handle");
                            if(handle==0){
                                Intent i = new Intent(context, WebLink_new.class);
                                i.putExtra("link", link);
                                i.putExtra("header_text", headerText);
                                i.putExtra("is_header", isHeader);
                                context.startActivity(i);

                            } else {
                                Intent i = new Intent(context, TestInfo.class);
                                i.putExtra("test_id", jParser.getString("testid"));
                                AppUtils.logMessage(AppUtils.LogLevel.e,"TestHistoryAdapter " , "Constants.TEST_ID " + jParser.getString("testid"));
                                i.putExtra("btn", "Start");
                                i.putExtra("lang", jParser.getInt("lang"));
                                i.putExtra("isMock", jParser.getInt("isMock"));
                                context.startActivity(i);
                            }
                        } else {
                            // When success is 0 or less, the server's msg is turned from HTML into
                            // plain text and shown in a dialog; FROM_HTML_MODE_LEGACY is used on
                            // API 24 (N) and later.
                            AppUtils.showDialogWithFlags(context, "", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? "" + Html.fromHtml(jParser.getString("msg"), Html.FROM_HTML_MODE_LEGACY) : "" + Html.fromHtml(jParser.getString("msg")), 1, 0);
                        }
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                        AppUtils.reportCrashWithParams(context, requestType, params, result, ex);
                    } catch(Exception exx) {
                        exx.printStackTrace();
                        AppUtils.reportCrashWithParams(context, requestType, params, result, exx);
                    }
                }
                break;
        }
    }
}
