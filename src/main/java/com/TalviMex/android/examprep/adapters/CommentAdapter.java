/*
 * Shows a list of comments, each with a commenter name, a date and time, the comment text and a
 * round profile picture. Each LabelEntry supplies the name through getLabel, a space-separated
 * timestamp through getTitle, the text through getSummary and the picture URL through getCode.
 * addComment appends an entry and refreshes the list. getView reuses row views through a
 * CommentViewHolder kept in the view's tag and then fills in the row.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.model.LabelEntry;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    /**
     * Entries in the order they were added, starting empty; the row index passed to getView
     * indexes straight into this list.
     */
    ArrayList<LabelEntry> comments;

    Context context;
    LayoutInflater inflater;

    public CommentAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * notifyDataSetChanged makes the attached list ask for getCount again and rebind its rows, so
     * the new entry appears at the bottom.
     */
    public void addComment(LabelEntry comment) {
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
        // The id is only the row index; no value from the entry is used.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        CommentViewHolder holder;
        // A new row is inflated only when there is no recycled view. Any recycled view came from
        // this method, so its tag already holds a CommentViewHolder and the findViewById lookups
        // are skipped.
        if (view == null) {
            view = inflater.inflate(R.layout.comment_list, parent, false);
            holder = new CommentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        LabelEntry comment = comments.get(i);
        holder.nameText.setText(comment.getLabel());

        // Fonts are set again on every bind, so recycled rows get them too.
        AppUtils.setTypefaceForView(context, holder.commentText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, holder.nameText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, holder.dateText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);

        // formatted date followed by the time part of the server's timestamp
        String[] dateTime = comment.getTitle().split(" ");
        // The title must contain a space, or dateTime[1] throws ArrayIndexOutOfBoundsException.
        // The date part is formatted by AppUtils from the full title, and the second token is
        // shown as it is.
        String date = AppUtils.formatDateTimeToDisplayDate(comment.getTitle());
        String time = "" + dateTime[1];

        holder.dateText.setText(date+" "+time);
        holder.commentText.setText(comment.getSummary().trim());

        //profile photo
        AppUtils.logMessage(AppUtils.LogLevel.e, "Comment Adapters ", " path = " + comment.getCode());

        com.bumptech.glide.RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(comment.getCode());

        // The image is center-cropped, and no_image_icon is shown both while loading and if the
        // load fails.
        glideRequest.centerCrop();
        glideRequest.placeholder(R.drawable.no_image_icon);

        glideRequest.error(R.drawable.no_image_icon);
        // The custom target wraps the loaded bitmap in a circular RoundedBitmapDrawable instead of
        // setting it directly, so the picture is clipped to a circle.
        glideRequest.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.image) {
            @Override
            protected void setResource(Bitmap resource) {
                if (context == null) return;
                androidx.core.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                        androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.image.setImageDrawable(circularBitmapDrawable);
            }
        });


        return view;
    }


    /**
     * Caches the four child views of the comment_list layout, found by id once per inflated row.
     */
    class CommentViewHolder {
        TextView nameText, dateText, commentText;
        ImageView image;

        public CommentViewHolder(View v) {
            commentText = (TextView) v.findViewById(R.id.cmntr_comment);
            dateText = (TextView) v.findViewById(R.id.cmntr_date);
            image = (ImageView) v.findViewById(R.id.cmntr_image);
            nameText = (TextView) v.findViewById(R.id.cmntr_name);
        }
    }
}
