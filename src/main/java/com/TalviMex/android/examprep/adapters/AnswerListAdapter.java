/*
 * Shows discussion answers as list rows and sends like or dislike votes for them. getView binds
 * each QuizQuestion to a recycled row, loads a circular avatar with Glide and wires the reply,
 * like and dislike taps. A reply tap opens CommentListDiscussion, and a vote tap posts a form to
 * the discussions service through ServiceCallTask. Each vote request gets its own callback from
 * votedRow, which sets selectedIndex back to the tapped row and passes the response to onResult.
 * On a successful response, onResult raises that row's stored count by one and redraws, and the
 * redraw through getView enables both vote views again.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.classes.AnswerListDiscussionNew;
import com.TalviMex.android.examprep.classes.CommentListDiscussion;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.QuizQuestion;
import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListAdapter extends BaseAdapter implements ResultCallback {

    private final Context context;
    /**
     * Static, so every AnswerListAdapter reads and writes the same list, and each constructor call
     * replaces it with a new empty one.
     */
    public static ArrayList<QuizQuestion> answers;
    private final LayoutInflater inflater;
    /**
     * Looks up the row's views and applies the fonts once per inflated row, so rebinding a
     * recycled row skips both.
     */
    public class AnswerViewHolder {
        TextView userName, postedOn, repliesView, likesView, dislikesView;
        HtmlTextView postDesc;
        ImageView avatarImage;
        CustomTextviews dislikeIcon, likeIcon;
        public AnswerViewHolder(View view) {
            dislikeIcon = view.findViewById(R.id.dislike_icon);
            likeIcon = view.findViewById(R.id.like_icon);
            userName = view.findViewById(R.id.uname);
            AppUtils.setTypefaceForView(context,likeIcon, AppUtils.ViewType.CUSTOMTEXTVIEW, AppUtils.FontType.EXAMPREP,0);
            AppUtils.setTypefaceForView(context,dislikeIcon, AppUtils.ViewType.CUSTOMTEXTVIEW, AppUtils.FontType.EXAMPREP,0);
            AppUtils.setTypefaceForView(context,userName, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
            postedOn = view.findViewById(R.id.postedon);
            AppUtils.setTypefaceForView(context,postedOn, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
            postDesc = view.findViewById(R.id.post_desc);
            repliesView = view.findViewById(R.id.replies);
            AppUtils.setTypefaceForView(context,repliesView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
            likesView = view.findViewById(R.id.likes);
            AppUtils.setTypefaceForView(context,likesView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
            dislikesView = view.findViewById(R.id.dislikes);
            AppUtils.setTypefaceForView(context,dislikesView, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI,0);
            avatarImage = view.findViewById(R.id.dp);
        }
    }
    private final View rootView;
    /**
     * Row of the latest reply, like or dislike tap. Before a vote response reaches onResult it is set
     * back to the row tapped when that request was sent.
     */
    private int selectedIndex;
    /**
     * Scratch values: getView overwrites them on every bind and onResult on every counted vote, so
     * they hold no per-row state; the counts themselves live as strings in the QuizQuestion items.
     */
    private int likeCount, dislikeCount;
    /**
     * Form of the latest vote tap; onResult passes it to the crash report when a response fails to
     * parse.
     */
    okhttp3.FormBody.Builder requestParams;



    public AnswerListAdapter(Context context, View rootView) {
        this.context = context;
        this.answers = new ArrayList<QuizQuestion>();
        inflater = LayoutInflater.from(context);
        this.rootView = rootView;
    }

    /**
     * Appends one answer and redraws at once; a duplicate item becomes a second row.
     */
    public void addAnswer(QuizQuestion item) {
        answers.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int i) {
        return answers.get(i);
    }

    /**
     * Ids are row positions, not answer ids.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final AnswerViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.answers_list, parent, false);
            holder = new AnswerViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AnswerViewHolder) view.getTag();
        }

        // The QuizQuestion getters carry the answer data: getChapter fills the user name view,
        // getOptionOne the HTML body, getOptionTwo the post time, getOptionThree the reply count,
        // getOptionFour the likes and getCorrectAnswer the dislikes.
        holder.userName.setText(answers.get(position).getChapter());
        holder.postDesc.setHtml(answers.get(position).getOptionOne(), new HtmlTextView.HtmlTagHandler());
        holder.postedOn.setText(AppUtils.formatDateTimeToDisplayDate(answers.get(position).getOptionTwo()));
        holder.repliesView.setText("Reply (" + answers.get(position).getOptionThree() + ")");
        holder.repliesView.setVisibility(View.VISIBLE);
        // The counts are stored as strings, so "7" shows as "(7)"; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException, which getView does not catch.
        likeCount = Integer.parseInt(answers.get(position).getOptionFour());
        holder.likesView.setText("(" + likeCount + ")");
        dislikeCount = Integer.parseInt(answers.get(position).getCorrectAnswer());
        holder.dislikesView.setText("(" + dislikeCount + ")");
        // Re-enabled on every bind, since a vote tap disables the view and a recycled row may
        // still be disabled from another answer.
        holder.likesView.setEnabled(true);
        holder.dislikesView.setEnabled(true);
        // The avatar address is the talvimex_address string followed by the path from getTopic.
        com.bumptech.glide.RequestBuilder<Bitmap> url = com.bumptech.glide.Glide.with(context).asBitmap().load(context.getString(R.string.talvimex_address) + answers.get(position).getTopic());
        url.centerCrop();
        final AnswerViewHolder finalHolder = holder;
        // Wraps the loaded bitmap in a circular RoundedBitmapDrawable, so the centre-cropped
        // avatar is drawn as a circle.
        url.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.avatarImage) {
            @Override
            protected void setResource(Bitmap resource) {
                if (context == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                finalHolder.avatarImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        holder.repliesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replies screen gets getDifficulty as reply_id and getSubject as comment.
                selectedIndex = position;

                Intent repliesIntent = new Intent(context, CommentListDiscussion.class);
                repliesIntent.putExtra("reply_id", answers.get(position).getDifficulty());
                repliesIntent.putExtra("comment", answers.get(position).getSubject());
                context.startActivity(repliesIntent);
            }
        });

        holder.likesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                AppUtils.logMessage(AppUtils.LogLevel.e, "AnswerDialogAdapter ", "like position " + position);
                // A fresh builder per tap; status 1 marks a like and 0 a dislike, with ansid from
                // getDifficulty and userid from the saved user_id preference.
                requestParams = new okhttp3.FormBody.Builder();
                requestParams.add("action", "like_dislike");
                requestParams.add("userid", PrefsHelper.getString(context, "user_id"));
                requestParams.add("ansid", answers.get(position).getDifficulty());
                requestParams.add("status", "1");
                // With no network nothing is sent and the view stays enabled; this handler shows
                // the snackbar on AnswerListDiscussionNew.parentLayout, the dislike handler on the
                // tapped view.
                if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                    // The callback is votedRow(position) rather than this, so the response is
                    // counted against this row even if another row was tapped since.
                    new ServiceCallTask(context, AppUtils.getServicesDomain(context)+"/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.LIKE, votedRow(position)).execute();
                    // Disabled only once the request has started. getView enables it again on
                    // every bind.
                    finalHolder.likesView.setEnabled(false);
                } else
                    AppUtils.showNoInternetSnackbar(AnswerListDiscussionNew.parentLayout);
            }
        });

        holder.dislikesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the like handler but with status 0 and the DISLIKE type, so
                // onResult raises the dislike count instead.
                selectedIndex = position;
                AppUtils.logMessage(AppUtils.LogLevel.e, "AnswerDialogAdapter ", "dislikes position " + position);
                requestParams = new okhttp3.FormBody.Builder();
                requestParams.add("action", "like_dislike");
                requestParams.add("userid", PrefsHelper.getString(context, "user_id"));
                requestParams.add("ansid", answers.get(position).getDifficulty());
                requestParams.add("status", "0");
                if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                    new ServiceCallTask(context, AppUtils.getServicesDomain(context)+"/app/exam_prep_app_upgraded/discussions.php", requestParams, AppUtils.ApiRequestType.DISLIKE, votedRow(position)).execute();
                    finalHolder.dislikesView.setEnabled(false);
                } else
                    AppUtils.showNoInternetSnackbar(v);            }
        });
        // The icons reuse the count views' click handlers, so icon and count taps take the same
        // vote path.
        holder.dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.dislikesView.performClick();
            }
        });
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.likesView.performClick();
            }
        });
        return view;
    }

    /**
     * Empty response: show a generic error. success 0: show the server message on
     * AnswerListDiscussionNew.parentLayout and leave the counts alone. Any other success value: show
     * the message on rootView, add one to the matching count of the selected row, then redraw.
     */
    @Override
    public void onResult(String response, AppUtils.ApiRequestType apiRequestName) {
        // An empty response skips parsing and shows only the generic error.
        if (!response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("success") == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        AppUtils.showSuccessSnackbar(AnswerListDiscussionNew.parentLayout, Html.fromHtml(jsonObject.getString("message"), 0).toString());
                    } else {
                        AppUtils.showSuccessSnackbar(AnswerListDiscussionNew.parentLayout, Html.fromHtml(jsonObject.getString("message")).toString());
                    }

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        AppUtils.showSuccessSnackbar(rootView, Html.fromHtml(jsonObject.getString("message"), 0).toString());
                    } else {
                        AppUtils.showSuccessSnackbar(rootView, Html.fromHtml(jsonObject.getString("message")).toString());
                    }
                    // Any request type other than LIKE is counted as a dislike.
                    if (apiRequestName == AppUtils.ApiRequestType.LIKE) {
                        // Reads the count from the row again rather than from the field, which
                        // holds whichever row was bound last; for example "7" becomes 8, is stored
                        // back as "8" and shows as "(8)" on redraw.
                        likeCount = Integer.parseInt(answers.get(selectedIndex).getOptionFour());
                        likeCount++;
                        answers.get(selectedIndex).setOptionFour("" + likeCount);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter ", "LIKE " + likeCount + " pos " + selectedIndex);
                    } else {
                        dislikeCount = Integer.parseInt(answers.get(selectedIndex).getCorrectAnswer());
                        dislikeCount++;
                        answers.get(selectedIndex).setCorrectAnswer("" + dislikeCount);
                        AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter ", "dislikes " + dislikeCount + " pos " + selectedIndex);
                    }
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A JSONException, from a malformed body or a missing success or message key, is
                // reported along with the request form; other exceptions, such as
                // NumberFormatException from a non-numeric count, are only printed.
                e.printStackTrace();
                AppUtils.reportCrashWithParams(context, apiRequestName, requestParams, response, e);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppUtils.showSuccessSnackbar(rootView, "An error occurred! Please try again.");
        }
        // Redraws on every path, including errors, so getView enables again the vote view that the
        // tap disabled.
        notifyDataSetChanged();
    }

    /**
     * Ties a response to the row tapped when the request was sent. Example: tap like on row 2,
     * then on row 5 before the first reply comes back; selectedIndex is 5, but the first response
     * sets it back to 2 before counting.
     */
    private ResultCallback votedRow(final int position) {
        return new ResultCallback() {
            @Override
            public void onResult(String response, AppUtils.ApiRequestType apiRequestName) {
                selectedIndex = position;
                AnswerListAdapter.this.onResult(response, apiRequestName);
            }
        };
    }
}
