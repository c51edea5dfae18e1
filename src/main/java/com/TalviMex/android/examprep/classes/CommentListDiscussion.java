/*
 * Shows the comments on one discussion answer and lets the user post a reply to it. onCreate
 * parses the JSON array passed in the intent extra "comment" into QuizQuestion objects and hands
 * them to CommentListAdapter, or shows a no-comments message when the array is empty or
 * unreadable. The send button posts the reply text with the answer id from the "reply_id" extra
 * through ServiceCallTask. onResult shows the server message and, after a success, closes the
 * screen three seconds later. parentLayout is static and shared between instances, so onDestroy
 * clears it only when it still refers to this instance's view.
 */
package com.TalviMex.android.examprep.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.CommentListAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.QuizQuestion;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import okhttp3.FormBody;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListDiscussion extends AppCompatActivity implements View.OnClickListener, ResultCallback {

    CommentListAdapter adapter;
    QuizQuestion       comment;
    Button             sendButton;
    TextView           noCommentsText;
    /**
     * Raw JSON array text from the "comment" intent extra, parsed once in onCreate.
     */
    String             commentsJson;
    ListView           answerList;
    EditText           replyInput;
    String             replyText;
    String             userId;
    ServiceCallTask    requestTask;
    FormBody.Builder   requestParams;
    /**
     * Answer id from the "reply_id" extra, sent as "ans_id" with each reply.
     */
    String             replyId;
    /**
     * Static, so every instance shares it; each onCreate overwrites it, and the receiver,
     * snackbars and onResult all use whichever view it holds.
     */
    public static RelativeLayout parentLayout;
    Toolbar                      toolbar;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.answer_list_fragment);
        toolbar     = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        parentLayout = findViewById(R.id.parent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        answerList          = findViewById(R.id.answer_list);
        noCommentsText      = findViewById(R.id.no_comments);
        AppUtils.setTypefaceForView(this, noCommentsText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        replyInput          = findViewById(R.id.answer_here);
        sendButton          = findViewById(R.id.send_post);
        AppUtils.setTypefaceForView(this, sendButton, AppUtils.ViewType.BUTTON, AppUtils.FontType.CALLIBRI, 0);
        sendButton.setOnClickListener(this);
        noCommentsText.setText("No further comments on this answer. Comment below first.");
        commentsJson        = getIntent().getStringExtra("comment");
        replyId             = getIntent().getStringExtra("reply_id");
        adapter             = new CommentListAdapter(this);
        userId              = PrefsHelper.getString(this, "user_id");
        try {
            JSONArray   jsonArray   = new JSONArray(commentsJson);
            AppUtils.logMessage(AppUtils.LogLevel.e, "comments", "count= " + jsonArray.length());
            // An empty array shows the no-comments text and hides the list; the adapter is then
            // never attached.
            if (jsonArray.length() == 0) {
                noCommentsText.setVisibility(View.VISIBLE);
                answerList.setVisibility(View.GONE);
            } else {
                noCommentsText.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each comment has its own try, so one entry with a missing key, such as no
                    // "user_info", is skipped and the rest still appear.
                    try {
                    // A new object for each entry; the field only holds the comment being filled.
                    comment                     = new QuizQuestion();
                    JSONObject  commentObject   = jsonArray.getJSONObject(i);
                    JSONObject  replyObject     = commentObject.getJSONObject("user_info");
                    // JSON keys are stored in these setters as written: user_id, name and
                    // replier_image from user_info, then id, date, reply, dislike and like from
                    // the comment itself.
                    comment.setMedia(replyObject.getString("user_id"));
                    comment.setSolution(replyObject.getString("name"));
                    comment.setExplanation(replyObject.getString("replier_image"));
                    comment.setQuestionType(commentObject.getString("id"));
                    comment.setImageUrl(commentObject.getString("date"));
                    comment.setAudioUrl(commentObject.getString("reply"));
                    comment.setReference(commentObject.getString("dislike"));
                    comment.setHint(commentObject.getString("like"));
                    adapter.addComment(comment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is attached only after every entry has been added.
                answerList.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            noCommentsText.setVisibility(View.VISIBLE);
            answerList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static field, so it is cleared only when
        // it still holds this activity's view.
        if (parentLayout == findViewById(R.id.parent)) {
            parentLayout = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                // This screen finishes first, then CLEAR_TOP brings an existing dashboard forward
                // and removes the activities above it.
                finish();
                Intent intent   = new Intent(CommentListDiscussion.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    BroadcastReceiver networkReceiver   = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The readable message text serves as the broadcast action; on receipt the progress
            // dialog is dismissed and the no-internet snackbar shown.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                AppUtils.dismissProgress();
                AppUtils.showNoInternetSnackbar(parentLayout);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and only printed.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_post) {
            // Whitespace-only input counts as empty and only prompts the user; nothing is sent.
            if (replyInput.getText().toString().trim().length() == 0) {
                AppUtils.showSuccessSnackbar(parentLayout, "Please write your reply.");
            } else {
                replyText           = replyInput.getText().toString().trim();
                requestParams       = new FormBody.Builder();
                requestParams.add("action", "reply_post");
                requestParams.add("userid", userId);
                requestParams.add("ans_id", replyId);
                requestParams.add("reply_txt", replyText);
                // Without a network no task is created and the layout stays visible.
                if (ConnectivityChecker.getInstance(this).isNetworkAvailable()) {
                    // The content is hidden while the request is in flight; onResult makes it
                    // visible again.
                    parentLayout.setVisibility(View.GONE);
                    requestTask         = new ServiceCallTask(
                                            this, AppUtils.getServicesDomain(this)+"/app/exam_prep_app_upgraded/discussions.php", requestParams,
                                            AppUtils.ApiRequestType.POST_ANSWER, this);
                    // The progress dialog is tied to the task and closed in onResult or by the
                    // network receiver.
                    AppUtils.showLoadingWithTask(this, "", requestTask, false);
                    requestTask.execute();
                } else {
                    AppUtils.showNoInternetSnackbar(parentLayout);
                }
            }
        }
    }

    @Override
    public void onResult(String jsonResponse, AppUtils.ApiRequestType apiRequestType) {
        AppUtils.dismissProgress();
        // Restored before any message, since the snackbars below are anchored to this layout.
        parentLayout.setVisibility(View.VISIBLE);
        if (jsonResponse.toString().isEmpty()) {
            AppUtils.showSuccessSnackbar(parentLayout, "An error occurred! Please try again.");
        } else {
            try {
                JSONObject  object  = new JSONObject(jsonResponse);
                // Only a success value of 0 is treated as failure and shown in a dialog; any other
                // value is handled as success.
                if (object.getInt("success") == 0) {
                    String  message = "";
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        message     += Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        message     += Html.fromHtml(object.getString("message"));
                    }
                    AppUtils.showDialogWithFlags(this, "", message, 1,0);
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // Appending to an empty string turns the styled text into plain text for
                        // the snackbar.
                        AppUtils.showSuccessSnackbar(parentLayout, "" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        AppUtils.showSuccessSnackbar(parentLayout, "" + Html.fromHtml(object.getString("message")));
                    }
                    replyInput.setText("");
                    // The snackbar stays readable for 3000 ms before the screen closes; finish is
                    // called from the timer's own thread, not the UI thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },3000);
                }
            } catch (JSONException e) {
                // A missing "success" or "message" key lands here and is reported with the request
                // parameters and raw reply.
                e.printStackTrace();
                AppUtils.reportCrashWithParams(this, apiRequestType, requestParams, jsonResponse, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
