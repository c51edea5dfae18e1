/*
 * Shows discussion posts in a RecyclerView. Each bound row gets the responder name, date, HTML
 * question body and comment count. It also gets a circular avatar that Glide loads from a base
 * address string plus the post's image path, and one TextView for each entry in the post's options
 * JSON object. Clicks on the reply label, the comment count or the whole row go to
 * PostActionListener, along with the adapter position and the Post at that position. The
 * constructor copies the list it is given, while setItems stores the caller's list itself.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.Post;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPostAdapter extends RecyclerView.Adapter<DiscussionPostAdapter.PostHolder> {

    Context context;
    LayoutInflater inflater;
    ArrayList<Post> items;
    /**
     * Optional. While it is null, clicks on a row do nothing.
     */
    PostActionListener listener;

    public DiscussionPostAdapter(Context context, ArrayList<Post> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Copying means later changes to the caller's own list do not alter the rows until
        // setItems is called.
        this.items = new ArrayList<>(items);
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row binds again.
     */
    public void setItems(ArrayList<Post> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final PostHolder holder, final int position) {

        Post post = items.get(position);
        holder.responderName.setText(post.getResponderName());
        holder.questionDate.setText(post.getDate());
        AppUtils.setTypefaceForView(context, holder.questionDate, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        AppUtils.setTypefaceForView(context, holder.responderName, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
        holder.questionData.setHtml(post.getQuestionData(), new HtmlTextView.HtmlTagHandler());
        // A comment count of 4 builds "Comments (4"; the next line adds the closing parenthesis.
        String z = "Comments" + " (" + items.get(position).getCommentCount();
        holder.answerCount.setText(z + ")");

        AppUtils.setTypefaceForView(context, holder.answerCount, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

        // The URL is the string resource followed directly by the image path, with no separator
        // added, so any slash between them must come from one of the two parts.
        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap().load(context.getString(R.string.talvimex_address) + post.getImagePath());
        requestBuilder.centerCrop();
        // The same drawable is used as the placeholder while loading and as the error image on
        // failure. A reused row therefore never keeps showing the previous post's avatar.
        requestBuilder.placeholder(R.drawable.no_image_icon);
        requestBuilder.error(R.drawable.no_image_icon);

        // Show the loaded avatar as a circle
        requestBuilder.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.avatar) {
            @Override
            protected void setResource(Bitmap resource) {
                // The rounded drawable needs the context's Resources, so with no context the
                // bitmap is dropped and the placeholder stays.
                if (context == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.avatar.setImageDrawable(circularBitmapDrawable);
            }
        });

        //Set Optionsss
        AppUtils.logMessage(AppUtils.LogLevel.e, "options", "= " + post.getOptions());
        // The option views are rebuilt from scratch. The layout is cleared first in both branches,
        // because a reused row still holds the previous post's option TextViews.
        if (post.getOptions() != null) {
            holder.optionsLayout.removeAllViews();

            try {
                JSONObject object = post.getOptions();
                // Each key produces one TextView with a leading drawable and 5px of padding. The
                // row shows the key's value, read as HTML, not the key itself.
                keysIterator = object.keys();
                while (keysIterator.hasNext()) {
                    TextView textView = new TextView(context);
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline, 0, 0, 0);
                    textView.setCompoundDrawablePadding(5);
                    // If reading a value throws, that TextView is still added with no text. For
                    // example, {"a":"<b>x</b>","b":"y"} gives two lines showing a bold x and a
                    // plain y.
                    try {
                        String id = keysIterator.next();
                        AppUtils.logMessage(AppUtils.LogLevel.e, "id", "id= " + id);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textView.setText(Html.fromHtml(object.getString(id), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            textView.setText(Html.fromHtml(object.getString(id)));
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    holder.optionsLayout.addView(textView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.optionsLayout.removeAllViews();
        }
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.discussion_post_page_content, parent, false);
        return new PostHolder(view);
    }
    /**
     * Holds the key iterator for the options object currently being built; each bind assigns it
     * again.
     */
    private Iterator<String> keysIterator;
    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The clicked view is passed along so the listener can tell the reply label, the comment count
     * and the row apart by their ids.
     */
    public interface PostActionListener {

        void onPostAction(View view, int index, Post post);
    }

    public class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout parent;
        ImageView avatar;
        TextView responderName, questionDate, answerCount, replyButton;
        HtmlTextView questionData;
        LinearLayout optionsLayout;

        public PostHolder(View view) {
            super(view);
            parent = (RelativeLayout) view.findViewById(R.id.parent);
            avatar = (ImageView) view.findViewById(R.id.pp);
            responderName = (TextView) view.findViewById(R.id.responder_name);
            questionDate = (TextView) view.findViewById(R.id.question_date);
            answerCount = (TextView) view.findViewById(R.id.answers);
            replyButton = (TextView) view.findViewById(R.id.reply);
            questionData = (HtmlTextView) view.findViewById(R.id.question_data);
            optionsLayout = (LinearLayout) view.findViewById(R.id.layoutoption);
            replyButton.setOnClickListener(this);
            answerCount.setOnClickListener(this);
            parent.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns NO_POSITION while the holder has no current position. The
            // check keeps items.get from being called with -1.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onPostAction(v, position, items.get(position));
            }
        }
    }
}
