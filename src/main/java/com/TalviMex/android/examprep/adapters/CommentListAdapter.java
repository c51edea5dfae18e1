/*
 * Shows discussion answers stored in QuizQuestion fields: getSolution holds the poster's name,
 * getImageUrl the posted date, getAudioUrl the HTML body, getHint and getReference the like and
 * dislike counts, getExplanation the picture path and getQuestionType the answer id. Tapping Likes
 * or Dislikes stores the row in selectedPosition and the form fields in params, then posts to
 * discussions.php through a ServiceCallTask with this adapter as its ResultCallback. onResult
 * closes the loading dialog, shows CommentListDiscussion.parentLayout again and passes the JSON to
 * parseJSON. On success, parseJSON adds one to the count of the row in selectedPosition and
 * refreshes the list. selectedPosition and params hold only the most recent tap, so a reply is
 * applied to whichever row was tapped last.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.classes.CommentListDiscussion;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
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

public class CommentListAdapter extends BaseAdapter implements ResultCallback {
    /**
     * Items in the order they were added. getHint and getReference must hold integer strings,
     * because both getView and parseJSON parse them with Integer.parseInt.
     */
    ArrayList<QuizQuestion> comments;

    Context context;
    LayoutInflater inflater;
    /**
     * selectedPosition is written by a click and read when the reply arrives. likesCount and
     * dislikesCount are scratch values that each bind and each reply overwrite.
     */
    int selectedPosition, likesCount, dislikesCount;
    /**
     * Kept after the request is sent so that reportCrashWithParams can include the form that led
     * to a bad reply.
     */
    okhttp3.FormBody.Builder params;

    public CommentListAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void addComment(QuizQuestion comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ListViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; recycled rows take the
        // ListViewHolder from their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.answers_list, viewGroup, false);
            viewHolder = new ListViewHolder();
            viewHolder.userName = (TextView) view.findViewById(R.id.uname);
            viewHolder.postedOn = (TextView) view.findViewById(R.id.postedon);
            viewHolder.postDesc = (HtmlTextView) view.findViewById(R.id.post_desc);
            viewHolder.replies = (TextView) view.findViewById(R.id.replies);
            viewHolder.likes = (TextView) view.findViewById(R.id.likes);
            viewHolder.dislikes = (TextView) view.findViewById(R.id.dislikes);
            viewHolder.profileImage = (ImageView) view.findViewById(R.id.dp);
            viewHolder.likeIcon = (CustomTextviews) view.findViewById(R.id.like_icon);
            viewHolder.dislikeIcon = (CustomTextviews) view.findViewById(R.id.dislike_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) view.getTag();
        }


        //Set the fonts...
        AppUtils.setTypefaceForView(context, viewHolder.userName, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(context, viewHolder.postedOn, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

        AppUtils.setTypefaceForView(context, viewHolder.replies, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

        AppUtils.setTypefaceForView(context, viewHolder.likes, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(context, viewHolder.dislikes, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);


        // The two icon views go through the CUSTOMTEXTVIEW path with the EXAMPREP font, unlike the
        // plain labels above.
        AppUtils.setTypefaceForView(context, viewHolder.likeIcon, AppUtils.ViewType.CUSTOMTEXTVIEW, AppUtils.FontType.EXAMPREP, Typeface.NORMAL);
        AppUtils.setTypefaceForView(context, viewHolder.dislikeIcon, AppUtils.ViewType.CUSTOMTEXTVIEW, AppUtils.FontType.EXAMPREP, Typeface.NORMAL);


        AppUtils.logMessage(AppUtils.LogLevel.e, "name", "commentor name = " + comments.get(position).getSolution());

        AppUtils.logMessage(AppUtils.LogLevel.e, "date= ", "date=" + comments.get(position).getImageUrl());

        AppUtils.logMessage(AppUtils.LogLevel.e, "commnt", " comment= " + comments.get(position).getAudioUrl());

        viewHolder.userName.setText(comments.get(position).getSolution());

        viewHolder.postedOn.setText(comments.get(position).getImageUrl());

        // The overload that takes a flags argument exists from API 24 (N) on; older devices use
        // the one-argument form. Both parse the body as HTML.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.postDesc.setText(Html.fromHtml(comments.get(position).getAudioUrl(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.postDesc.setText(Html.fromHtml(comments.get(position).getAudioUrl()));
        }

        // Replies are hidden on every bind, so recycled rows never show them.
        viewHolder.replies.setVisibility(View.GONE);

        // A non-numeric hint throws NumberFormatException here; for example, a hint of "3" is
        // shown as "Likes (3)".
        likesCount = Integer.parseInt(comments.get(position).getHint());
        viewHolder.likes.setText("Likes" + " (" + (likesCount) + ")");


        dislikesCount = Integer.parseInt(comments.get(position).getReference());
        viewHolder.dislikes.setText("Dislikes" + " (" + (dislikesCount) + ")");

        // The picture URL is the talvimex_address string resource followed by getExplanation().
        com.bumptech.glide.RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(context.getString(R.string.talvimex_address) + comments.get(position).getExplanation());

        // Same loading rules as the profile picture in the other comment list: center-crop,
        // no_image_icon as placeholder and on error, and a circular drawable in setResource.
        glideRequest.centerCrop();
        glideRequest.placeholder(R.drawable.no_image_icon);

        glideRequest.error(R.drawable.no_image_icon);
        glideRequest.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.profileImage) {
            @Override
            protected void setResource(Bitmap resource) {
                if (context == null) return;
                androidx.core.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                        androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                viewHolder.profileImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        //for liking selected comments
        viewHolder.likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final value captured at bind time. selectedPosition copies it
                // because the server reply carries no row index, and parseJSON needs it to know
                // which item to update. The status value 1 marks a like.
                selectedPosition = position;
                params = new okhttp3.FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", PrefsHelper.getString(context, "user_id"));
                params.add("ansid", comments.get(position).getQuestionType());
                params.add("status", "1");
                // Without a network nothing is sent and a snackbar is shown on the discussion
                // layout, but selectedPosition and params have already been replaced.
                if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                    // The LIKE request type travels with the task and comes back in onResult,
                    // which is how parseJSON picks which counter to raise.
                    ServiceCallTask addComent = new ServiceCallTask(context, AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/discussions.php", params, AppUtils.ApiRequestType.LIKE, CommentListAdapter.this);
                    AppUtils.showLoadingWithTask(context, "Loading...", addComent, false);
                    // The discussion layout is hidden while the request runs, and onResult makes
                    // it visible again. The loading dialog is shown before execute so that it is
                    // up before any reply arrives.
                    CommentListDiscussion.parentLayout.setVisibility(View.GONE);
                    addComent.execute();
                } else {
                    AppUtils.showNoInternetSnackbar(CommentListDiscussion.parentLayout);
                }

            }
        });

        //for disliking selected comment
        viewHolder.dislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the like handler, except that status is 0 and the request type is
                // DISLIKE.
                selectedPosition = position;
                params = new okhttp3.FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", PrefsHelper.getString(context, "user_id"));
                params.add("ansid", comments.get(position).getQuestionType());
                params.add("status", "0");

                if (ConnectivityChecker.getInstance(context).isNetworkAvailable()) {
                    ServiceCallTask addComent = new ServiceCallTask(context, AppUtils.getServicesDomain(context) + "/app/exam_prep_app_upgraded/discussions.php", params, AppUtils.ApiRequestType.DISLIKE, CommentListAdapter.this);
                    AppUtils.showLoadingWithTask(context, "Loading...", addComent, false);
                    CommentListDiscussion.parentLayout.setVisibility(View.GONE);
                    addComent.execute();
                } else {
                    AppUtils.showNoInternetSnackbar(CommentListDiscussion.parentLayout);
                }
            }
        });


        return view;
    }

    @Override
    public void onResult(String serverResult, AppUtils.ApiRequestType callingApi) {
        AppUtils.logMessage(AppUtils.LogLevel.e, "CommentListAdapter ", "" + serverResult);

        AppUtils.dismissLoadingDialog();
        if (CommentListDiscussion.parentLayout != null)
            CommentListDiscussion.parentLayout.setVisibility(View.VISIBLE);

        AppUtils.logMessage(AppUtils.LogLevel.e, "CommentListAdapter ", serverResult + "loading ");

        if (!serverResult.isEmpty()) {
            try {
                JSONObject object;
                object = new JSONObject(serverResult);
                parseJSON(object, callingApi, serverResult);
            } catch (JSONException e) {
                e.printStackTrace();

                AppUtils.reportCrashWithParams(context, callingApi, params, serverResult, e);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            AppUtils.showSuccessSnackbar(CommentListDiscussion.parentLayout, "An error occurred! Please try again.");
        }


    }


    /**
     * A success value of 0 shows the server message in an information dialog and leaves the counts
     * alone; any other value shows the message as a snackbar and raises a count. For example, a
     * successful LIKE with selectedPosition 2 and a hint of "4" stores "5" in item 2, and the
     * refresh then shows "Likes (5)". A missing "success" or "message" key throws JSONException,
     * which is reported with params.
     */
    private void parseJSON(JSONObject serverObject, AppUtils.ApiRequestType requestType, String serverResult) {
        try {
            int success = serverObject.getInt("success");
            String message;

            if (success == 0) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The message may contain HTML; fromHtml turns it into plain styled text
                    // before it is shown.
                    message = "" + Html.fromHtml(serverObject.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    message = "" + Html.fromHtml(serverObject.getString("message"));
                }
                AppUtils.showDialogWithFlags(context, "Information", message, 1, 0);

            } else {
                try {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "else ", "here ");


                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        message = "" + Html.fromHtml(serverObject.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        message = "" + Html.fromHtml(serverObject.getString("message"));
                    }
                    AppUtils.showSuccessSnackbar(CommentListDiscussion.parentLayout, message);

                    String str;
                    //if i am in likes
                    if (requestType == AppUtils.ApiRequestType.LIKE) {
                        AppUtils.logMessage(AppUtils.LogLevel.e, "likes", selectedPosition + "");
                        likesCount = Integer.parseInt(comments.get(selectedPosition).getHint());
                        likesCount = likesCount + 1;
                        comments.get(selectedPosition).setHint(likesCount + "");
                        str = "LIKE " + likesCount + " pos " + selectedPosition;
                    } else {
                        // Any request type other than LIKE lands here, so dislikes are counted
                        // through the reference field.
                        dislikesCount = Integer.parseInt(comments.get(selectedPosition).getReference());
                        dislikesCount = dislikesCount + 1;
                        comments.get(selectedPosition).setReference(dislikesCount + "");
                        str = "dislikes " + dislikesCount + " pos " + selectedPosition;
                    }

                    AppUtils.logMessage(AppUtils.LogLevel.e, "Adapter ", str);
                    // Rebinding the rows re-reads the updated hint or reference string, which is
                    // how the new count reaches the screen.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    AppUtils.logMessage(AppUtils.LogLevel.e, "else ", "Exception " + e.toString());
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();

            AppUtils.reportCrashWithParams(context, requestType, params, serverResult, e);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The fields are filled in by getView rather than by a constructor.
     */
    class ListViewHolder {
        TextView userName, postedOn, replies, likes, dislikes;
        HtmlTextView postDesc;
        ImageView profileImage;
        CustomTextviews likeIcon, dislikeIcon;

    }

}
