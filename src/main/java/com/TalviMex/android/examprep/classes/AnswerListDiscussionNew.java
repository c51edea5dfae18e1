/*
 * Shows one discussion question with its answers and lets the user post an answer. onCreate
 * renders the question text, image and options from intent extras, and onResume calls loadAnswers
 * to request the answer list. Each network call hands its result to onResult, which fills
 * AnswerListAdapter's static answers list and restores the hidden parentLayout. The submit dialog
 * can be opened from the floating button or by checking a radio option, and it sends the typed
 * text with the selected option. A broadcast receiver, registered only between onResume and
 * onPause, reports lost connectivity.
 */
package com.TalviMex.android.examprep.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.TCY.android.R;
import com.TalviMex.android.examprep.NewDashboard;
import com.TalviMex.android.examprep.adapters.AnswerListAdapter;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.QuizQuestion;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.FormBody;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the floating button and the retry button, and as the
 * ResultCallback that every ServiceCallTask started here reports back to.
 */
public class AnswerListDiscussionNew extends AppCompatActivity implements View.OnClickListener, ResultCallback {
    Toolbar toolbar;
    /**
     * Static, so it refers to the layout of the most recently created instance of this screen
     * until that instance is destroyed.
     */
    public static RelativeLayout parentLayout;
    RadioGroup optionsGroup;
    CoordinatorLayout rootLayout;
    /**
     * Reused as scratch for each reply parsed in onResult; each item gets a fresh QuizQuestion, so
     * earlier items are not overwritten.
     */
    QuizQuestion currentReply;
    AnswerListAdapter adapter;
    TextView errorText;
    HtmlTextView questionText;
    ImageView questionImage;
    ListView listView;
    ServiceCallTask currentTask;
    /**
     * Shared by loadAnswers and the submit handler, so it always holds the form of the most recent
     * request; onResult reads it when reporting a parse failure.
     */
    FormBody.Builder requestParams;
    String postId;
    ScrollView scrollView;
    ImageView noNetworkImage;
    FloatingActionButton fab;
    /**
     * selectedOption holds the 1-based id of the checked radio button as text, or stays empty when
     * no option was ever checked, which is what the fab path sends.
     */
    String topic = "", selectedOption = "";
    View networkLayer;
    TextView tryAgainButton, titleText, messageText;

    String userId;

    /**
     * Matches on the action string that onResume registers in its IntentFilter. With answers
     * already listed it only shows a snackbar; with an empty list it swaps the list for the retry
     * layer.
     */
    BroadcastReceiver r = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (!AnswerListAdapter.answers.isEmpty()) {
                    AppUtils.showNoInternetSnackbar(rootLayout);
                } else {
                    AppUtils.dismissProgress();
                    listView.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Both ids are wired to this activity in onCreate; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                showSubmitAnswerDialog();
                break;
            case R.id.try_again:
                loadAnswers();
                break;
        }
    }

    /**
     * Expects extras with post_id, so getExtras() must not be null. The optional ques_img and
     * total_discussion_answered extras decide whether the image, the options or the fab are shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer_list_discussion_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Acknowledgements");
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        LinearLayout quesLayer = (LinearLayout) findViewById(R.id.ques_layer);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        DisplayMetrics d = getResources().getDisplayMetrics();
        AppUtils.logMessage(AppUtils.LogLevel.e, "Aa gya ", "width " + screenWidth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // post_id is used both as question_id and post_id in later requests.
        postId = getIntent().getExtras().getString("post_id");
        userId = PrefsHelper.getString(this, "user_id");
        topic = getIntent().getStringExtra("discussion_topic");

        fab = (FloatingActionButton) findViewById(R.id.fab);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);

        ImageView image = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        AppUtils.setTypefaceForView(this, tryAgainButton, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.BOLD);
        titleText = (TextView) networkLayer.findViewById(R.id.title);
        messageText = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error);
        scrollView = (ScrollView) findViewById(R.id.scrollview_ans);
        listView = (ListView) findViewById(R.id.listview);

        // Stops the enclosing ScrollView from intercepting the list's touch events so the nested
        // ListView can scroll itself; returning false lets the ListView still handle the event
        // normally.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Runs once before the first draw, then removes itself. Returning false cancels that one
        // draw pass so the screen first appears already scrolled to the top.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                scrollView.setScrollY(0);
                return false;
            }
        });
        listView.setVisibility(View.VISIBLE);
        questionText = (HtmlTextView) findViewById(R.id.que_txt);
        questionImage = (ImageView) findViewById(R.id.que_img);
        optionsGroup = (RadioGroup) findViewById(R.id.options);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root);
        fab.setOnClickListener(this);
        // FROM_HTML_MODE_LEGACY is only available from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            questionText.setText(Html.fromHtml(topic, Html.FROM_HTML_MODE_LEGACY));
        } else {
            questionText.setText(Html.fromHtml(topic));
        }

        // An image extra hides the options and shows the fab; the options block below runs
        // afterwards and overrides those two settings if option data is also present.
        if (getIntent().getExtras().containsKey("ques_img")) {
            optionsGroup.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            Glide.with(this).load(getIntent().getExtras().getString("ques_img")).into(questionImage);
            questionImage.setVisibility(View.VISIBLE);
            AppUtils.logMessage(AppUtils.LogLevel.e, "image", "image case......");
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // With options present the fab is hidden, so the only way to open the submit dialog is to
        // check an option.
        if (getIntent().getExtras().containsKey("total_discussion_answered")) {
            optionsGroup.removeAllViews();
            fab.setVisibility(View.GONE);
            AppUtils.logMessage(AppUtils.LogLevel.e, "options", "options case......");
            try {
                JSONObject optionsJson = new JSONObject(getIntent().getExtras().getString("total_discussion_answered"));
                Iterator<String> keys = optionsJson.keys();
                // key is incremented before setId, so ids run 1, 2, 3 in iteration order; with
                // three options, checking the second sends option "2".
                int key = 0;
                while (keys.hasNext()) {
                    RadioButton button = new RadioButton(this);
                    key++;
                    button.setId(key);
                    try {
                        String keyString = keys.next();
                        button.setTextColor(ContextCompat.getColor(this, R.color.col444));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            button.setText(Html.fromHtml(optionsJson.getString(keyString), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            button.setText(Html.fromHtml(optionsJson.getString(keyString)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    optionsGroup.addView(button);
                    optionsGroup.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            optionsGroup.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            AppUtils.logMessage(AppUtils.LogLevel.e, "else", "else case......");
        }
        AppUtils.logMessage(AppUtils.LogLevel.e, "postid", postId);
        adapter = new AnswerListAdapter(this, rootLayout);
        listView.setAdapter(adapter);

        // Checking any option immediately opens the submit dialog, carrying that option's id.
        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppUtils.logMessage(AppUtils.LogLevel.e, "id", "id= " + checkedId);
                // clearCheck() from the dialog's close icon fires this listener with -1; returning
                // here keeps closing the dialog from reopening it.
                if (checkedId == -1) {
                    return;
                }
                selectedOption = "" + checkedId;
                showSubmitAnswerDialog();
            }
        });

        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomInImage(questionImage, getIntent().getExtras().getString("ques_img"));
            }
        });

        // Uses the platform's short animation time for both zoom directions.
        animDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

    }

    /**
     * Builds a new dialog each call. Submitting validates the text, then posts it with the current
     * selectedOption through a POST_ANSWER task whose result arrives in onResult.
     */
    private void showSubmitAnswerDialog() {

        final AlertDialog.Builder sizeDialogBuilder = new AlertDialog.Builder(this);
        final View layout = LayoutInflater.from(this).inflate(R.layout.submit_answer_dialog, null);

        final View titleLayout = layout.findViewById(R.id.question_title);
        final CustomTextviews titleText = (CustomTextviews) titleLayout.findViewById(R.id.cross_icon);
        titleText.setFont(AppUtils.FontType.ICON_FONT, 0);
        TextView textView = (TextView) titleLayout.findViewById(R.id.dialog_title_text);
        textView.setText("Submit Answer");

        final EditText text = (EditText) layout.findViewById(R.id.add_quedata);
        final Button submitButton = (Button) layout.findViewById(R.id.submit);

        sizeDialogBuilder.setView(layout);
        final AlertDialog dialog = sizeDialogBuilder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Closing via the icon clears the checked option, so the user can check the same option
        // again and get the change event that reopens this dialog.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                optionsGroup.clearCheck();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming keeps the dialog open and only shows a
                // snackbar.
                if (text.getText().toString().trim().length() == 0) {
                    AppUtils.showSuccessSnackbar(view, getString(R.string.write_answer));
                } else {
                    dialog.dismiss();
                    // expandedImage is only set once zoomInImage has run; checking it first keeps
                    // zoomOutImage from using bounds that were never computed.
                    if (expandedImage != null && expandedImage.getVisibility() == View.VISIBLE) {
                        zoomOutImage();
                    }
                    // question_id and post_id both carry postId; the answer text is sent
                    // untrimmed.
                    requestParams = new FormBody.Builder();
                    requestParams.add("action", "ans_post");
                    requestParams.add("userid", userId);
                    requestParams.add("question_id", postId);
                    requestParams.add("post_id", postId);
                    requestParams.add("ans_txt", text.getText().toString());
                    requestParams.add("option", selectedOption);
                    requestParams.build();
                    AppUtils.hideKeyboard(AnswerListDiscussionNew.this);
                    ConnectivityChecker cd = ConnectivityChecker.getInstance(AnswerListDiscussionNew.this);
                    // Offline, the dialog has already been dismissed, so the typed text is not
                    // kept.
                    if (cd.isNetworkAvailable()) {
                        currentTask = new ServiceCallTask(AnswerListDiscussionNew.this, AppUtils.getServicesDomain(AnswerListDiscussionNew.this) + "/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.POST_ANSWER, AnswerListDiscussionNew.this);
                        AppUtils.showLoadingWithTask(AnswerListDiscussionNew.this, "Posting Your Answer...", currentTask, false);
                        // The content stays hidden until onResult makes parentLayout visible
                        // again.
                        parentLayout.setVisibility(View.GONE);
                        currentTask.execute();
                    } else {
                        AppUtils.showSuccessSnackbar(view, "Please check your internet connection.");
                    }
                }
            }
        });
    }

    /**
     * Zoom state shared by zoomInImage and zoomOutImage: currentAnimator is the running set or
     * null, and is nulled by each set's end and cancel listeners.
     */
    ImageView expandedImage;
    private Animator currentAnimator;
    private int animDuration;

    // Animates the full-size image out from the bounds of the tapped thumbnail
    private void zoomInImage(View thumbView, String image) {
        // Cancelling first matters: a running zoom-out's cancel listener hides the expanded image
        // and restores the thumbnail, and the steps below then override that.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // The picture always comes from the ques_img extra; the image argument is not read.
        expandedImage = (ImageView) findViewById(R.id.expanded_image);
        Glide.with(this).load(getIntent().getExtras().getString("ques_img")).into(expandedImage);

        // startBounds is kept in a field because zoomOutImage animates back to it.
        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.parent).getGlobalVisibleRect(finalBounds, globalOffset);
        // Shifting both rectangles by the parent's global offset puts them in the parent's
        // coordinates, which is where View.X and View.Y are measured.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // Extends the start rectangle so it has the final rectangle's aspect ratio. Example: a
        // 100x100 thumbnail and an 400x800 final area give ratios 0.5 and 1, so the else branch
        // applies: startScale = 100/400 = 0.25, startHeight = 200, deltaHeight = 50, and the start
        // rect grows to 100x200.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            // The final area is relatively wider, so scaling follows height and the start rect is
            // widened on both sides.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // Hides the thumbnail while the expanded copy covers it; zoomOutImage restores
        // questionImage's alpha, which is the only view passed here.
        thumbView.setAlpha(0f);
        expandedImage.setVisibility(View.VISIBLE);
        // A top-left pivot makes scaling grow from the same corner that the X and Y animations
        // move, so the image tracks the rectangle.
        expandedImage.setPivotX(0f);
        expandedImage.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedImage, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImage, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImage,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clears currentAnimator when the set finishes or is cancelled, so the next zoom call only
        // cancels a set that is still running.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Assigned after start() because the listener above nulls the field when this set ends.
        currentAnimator = set;
        // Saved so zoomOutImage shrinks back to the same scale the zoom-in started from.
        expandScale = startScale;
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomOutImage();
            }
        });
    }

    /**
     * expandScale and startBounds are only valid after zoomInImage has run; screenWidth is set in
     * onCreate.
     */
    float expandScale;
    private Rect startBounds;
    private int screenWidth;

    /**
     * Animates from the image's current position and scale back to the stored start bounds, so it
     * also works when it interrupts a zoom-in halfway.
     */
    private void zoomOutImage() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // Single-value ObjectAnimators start from the property's current value, which is what lets
        // an interrupted zoom reverse smoothly.
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expandedImage, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expandedImage,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expandedImage,
                                View.SCALE_X, expandScale))
                .with(ObjectAnimator
                        .ofFloat(expandedImage,
                                View.SCALE_Y, expandScale));
        set.setDuration(animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Both end and cancel restore the thumbnail and hide the expanded image, so a cancelled
        // zoom-out never leaves both hidden.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                questionImage.setAlpha(1f);
                expandedImage.setVisibility(View.GONE);
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                questionImage.setAlpha(1f);
                expandedImage.setVisibility(View.GONE);
                currentAnimator = null;
            }
        });
        set.start();
        currentAnimator = set;
    }

    /**
     * Called from onResume, the retry button and after a successful post. Online it hides the
     * content and error layers until onResult runs; offline it keeps existing answers on screen
     * and shows the retry layer only when the list is empty.
     */
    public void loadAnswers() {
        requestParams = new FormBody.Builder();
        requestParams.add("action", "answers_listing");
        requestParams.add("post_id", postId);
        requestParams.build();
        ConnectivityChecker cd = ConnectivityChecker.getInstance(this);
        // The answers_listing result comes back through onResult with ANSWERS_LIST.
        if (cd.isNetworkAvailable()) {
            currentTask = new ServiceCallTask(this, AppUtils.getServicesDomain(this) + "/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.ANSWERS_LIST, this);
            AppUtils.showLoadingWithTask(this, "Please wait...", currentTask, false);
            noNetworkImage.setVisibility(View.GONE);
            networkLayer.setVisibility(View.GONE);
            parentLayout.setVisibility(View.GONE);
            currentTask.execute();
        } else {
            // Mirrors the receiver's handling of lost connectivity, except that parentLayout is
            // hidden here instead of the list.
            if (!AnswerListAdapter.answers.isEmpty()) {
                AppUtils.showNoInternetSnackbar(rootLayout);
            } else {
                parentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both cases fall through to the superclass result after handling the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, NewDashboard.class);
                // CLEAR_TOP brings an existing dashboard forward and finishes the activities above
                // it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistering throws if the receiver is not registered; the catch keeps that from crashing
     * the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration is paired with the unregister in onPause. Answers are requested again on every
     * resume, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(r, new IntentFilter("Please check your internet connection."));
        loadAnswers();
    }

    /**
     * Clears the static layout only if it still points at this instance's view, so a newer
     * instance's layout is not wiped when an older one is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (parentLayout == findViewById(R.id.parent)) {
            parentLayout = null;
        }
        super.onDestroy();
    }

    /**
     * Handles results for both request types. It always dismisses the progress dialog and shows
     * parentLayout first, undoing the hiding done when the request started.
     */
    @Override
    public void onResult(String response, AppUtils.ApiRequestType serviceCode) {
        AppUtils.dismissProgress();
        parentLayout.setVisibility(View.VISIBLE);
        // An empty response shows the error text and hides the list, whatever the request type.
        if (response.toString().isEmpty()) {
            errorText.setText("An error occurred! Please try again.");
            errorText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.GONE);
            switch (serviceCode) {
                case ANSWERS_LIST:
                    try {
                        JSONObject jObject = new JSONObject(response.toString());
                        int success = jObject.getInt("success");
                        // success 0 hides the list but leaves the adapter's existing answers in
                        // place.
                        if (success == 0) {
                            listView.setVisibility(View.GONE);
                        } else {
                            AppUtils.hideKeyboard(this);
                            // The shared list is cleared before refilling, so repeated loads do
                            // not duplicate answers.
                            AnswerListAdapter.answers.clear();
                            listView.setVisibility(View.VISIBLE);

                            JSONObject user_info = jObject.getJSONObject("user_info");

                            JSONArray replies = jObject.getJSONArray("replies");
                            for (int i = 0; i < replies.length(); i++) {
                                JSONObject reply = replies.getJSONObject(i);
                                JSONObject reply_user_info = reply.getJSONObject("user_info");
                                JSONArray repliesArray = reply.getJSONArray("replies");
                                currentReply = new QuizQuestion();
                                // Each list item carries the question-level fields from the top
                                // object alongside its own reply fields. The reply fields go where
                                // AnswerListAdapter reads them: chapter=name, topic=image,
                                // difficulty=id, optionOne=answer, optionTwo=date, optionThree=count,
                                // optionFour=likes, correctAnswer=dislikes, subject=replies.
                                currentReply.setMedia(user_info.getString("user_id"));
                                currentReply.setSolution(user_info.getString("name"));
                                currentReply.setExplanation(user_info.getString("image"));
                                currentReply.setQuestionType(jObject.getString("id"));
                                currentReply.setReference(jObject.getString("question"));
                                currentReply.setOptionThree(jObject.getString("count"));
                                currentReply.setImageUrl(jObject.getString("date"));

                                currentReply.setHint(reply_user_info.getString("user_id"));
                                currentReply.setChapter(reply_user_info.getString("name"));
                                currentReply.setTopic(reply_user_info.getString("image"));
                                currentReply.setDifficulty(reply.getString("id"));
                                currentReply.setOptionOne(reply.getString("answer"));
                                currentReply.setOptionTwo(reply.getString("date"));
                                currentReply.setOptionThree(reply.getString("count"));
                                currentReply.setOptionFour(reply.getString("like"));
                                currentReply.setCorrectAnswer(reply.getString("dislike"));
                                currentReply.setSubject(repliesArray.toString());
                                adapter.addAnswer(currentReply);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, serviceCode, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case POST_ANSWER:
                    // Captured first because loadAnswers below replaces requestParams; this keeps
                    // the crash report tied to the post rather than the follow-up listing.
                    FormBody.Builder postParams = requestParams;
                    try {
                        JSONObject jObject = new JSONObject(response.toString());
                        int success = jObject.getInt("success");
                        // success 0 shows the server's message and leaves the list unchanged.
                        if (success == 0) {
                            AppUtils.showSimpleDialog(this, "", jObject.getString("message"));
                        } else {
                            // Clears the list, then starts a fresh listing; if that listing
                            // succeeds, its ANSWERS_LIST branch clears and refills the list again.
                            AnswerListAdapter.answers.clear();
                            AppUtils.showSuccessSnackbar(parentLayout, jObject.getString("message"));
                            loadAnswers();

                            JSONObject user_info = jObject.getJSONObject("user_info");

                            // Parses replies from the post response with the same field mapping as
                            // the ANSWERS_LIST case, so the list is filled before the new listing
                            // result arrives.
                            JSONArray replies = jObject.getJSONArray("replies");
                            for (int i = 0; i < replies.length(); i++) {
                                JSONObject reply = replies.getJSONObject(i);
                                JSONObject reply_user_info = reply.getJSONObject("user_info");
                                JSONArray repliesArray = reply.getJSONArray("replies");
                                currentReply = new QuizQuestion();
                                currentReply.setMedia(user_info.getString("user_id"));
                                currentReply.setSolution(user_info.getString("name"));
                                currentReply.setExplanation(user_info.getString("image"));
                                currentReply.setQuestionType(jObject.getString("id"));
                                currentReply.setReference(jObject.getString("question"));
                                currentReply.setOptionThree(jObject.getString("count"));
                                currentReply.setImageUrl(jObject.getString("date"));

                                currentReply.setHint(reply_user_info.getString("user_id"));
                                currentReply.setChapter(reply_user_info.getString("name"));
                                currentReply.setTopic(reply_user_info.getString("image"));
                                currentReply.setDifficulty(reply.getString("id"));
                                currentReply.setOptionOne(reply.getString("answer"));
                                currentReply.setOptionTwo(reply.getString("date"));
                                currentReply.setOptionThree(reply.getString("count"));
                                currentReply.setOptionFour(reply.getString("like"));
                                currentReply.setCorrectAnswer(reply.getString("dislike"));
                                currentReply.setSubject(repliesArray.toString());
                                adapter.addAnswer(currentReply);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.reportCrashWithParams(this, serviceCode, postParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
