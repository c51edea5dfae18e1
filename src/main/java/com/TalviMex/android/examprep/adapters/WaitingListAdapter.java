/*
 * Lists the players in a challenge's waiting room in a ListView. Each row shows the player's name,
 * a status of rejected, joined or waiting with a matching card tint, a round avatar, and a reject
 * button where the player allows it. The constructor requires the Context to implement
 * ResultCallback, because reject results are sent there, and it reads the signed-in user's id from
 * the local database. Rejection runs in two steps: RejectClickListener shows a confirmation
 * dialog, then ConfirmRejectClickListener builds a request from this adapter's fields and runs it
 * as a ServiceCallTask.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TCY.android.R;
import com.TalviMex.android.examprep.callbacks.ResultCallback;
import com.TalviMex.android.examprep.model.ChallengePlayer;
import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

import static com.TalviMex.android.examprep.util.AppUtils.FontType.CALLIBRI;
import static com.TalviMex.android.examprep.util.AppUtils.ViewType.TEXTVIEW;

public class WaitingListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<ChallengePlayer> users;
    /**
     * Holder of the row being bound, reassigned on every getView call. It is a field rather than a
     * local, so async callbacks must not read it.
     */
    ViewHolder holder;
    String challengeId;
    String userId;
    /**
     * Latest reject request and its form body, both replaced by ConfirmRejectClickListener on each
     * confirmation.
     */
    ServiceCallTask rejectTask;
    okhttp3.FormBody.Builder params;
    ResultCallback listener;

    public WaitingListAdapter(Context context, ArrayList<ChallengePlayer> users, String challengeId) {
        this.context = context;
        this.users = users;
        this.challengeId = challengeId;
        // Throws ClassCastException unless the context implements ResultCallback.
        listener = (ResultCallback) context;
        userId = AppUtils.getDatabase(context).getFirstValue("user_detail", "user_id", null);
        if (userId == null) {
            // An empty fallback keeps the trim() in getView from running on null.
            userId = "";
        }
        AppUtils.logMessage(AppUtils.LogLevel.e, "userid ", userId);
        AppUtils.logMessage(AppUtils.LogLevel.e, "userid ", "" + userId);
    }


    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            // The inflater is fetched only when a new row is inflated and kept in the field.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cz_waiting_item, parent, false);
            holder.challengerImage = (ImageView) convertView.findViewById(R.id.chlngr_image);
            holder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.cz_waiting_item);
            // The layout's original background is stored as a ConstantState so a fresh drawable
            // can be made for each waiting row instead of one instance being shared.
            holder.defaultBackground = holder.cardLayout.getBackground() == null ? null
                    : holder.cardLayout.getBackground().getConstantState();
            holder.rootView = convertView.findViewById(R.id.dull_red_color);
            holder.nameText = (TextView) convertView.findViewById(R.id.chlngr_name);
            holder.statusText = (TextView) convertView.findViewById(R.id.chlngr_status);
            holder.rejectButton = (TextView) convertView.findViewById(R.id.rejectChlngr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String name = users.get(position).getName();
        final String id = users.get(position).getUserId();

        // The typefaces are applied on every bind, including recycled rows.
        AppUtils.setTypefaceForView(context, holder.nameText, TEXTVIEW, CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, holder.rejectButton, TEXTVIEW, CALLIBRI, 0);
        AppUtils.setTypefaceForView(context, holder.statusText, TEXTVIEW, CALLIBRI, 0);
        // Both ids are trimmed and compared ignoring case. The current user's row reads "You" and
        // hides its status, though the status text is still filled in below.
        if (id.trim().equalsIgnoreCase(userId.trim())) {
            holder.nameText.setText("You");
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.nameText.setText(name);
            holder.statusText.setVisibility(View.VISIBLE);
        }

        // status 0 = rejected, 2 = joined, anything else is still waiting
        if (users.get(position).getStatus() == 0) {
            holder.statusText.setText("Rejected");
            // The tinted backgrounds for rejected and joined rows replace the card background,
            // which is why the waiting case below must restore it.
            holder.cardLayout.setBackgroundColor(Color.rgb(250, 236, 236));
        } else if (users.get(position).getStatus() == 2) {
            holder.statusText.setText("Joined");
            holder.cardLayout.setBackgroundColor(Color.rgb(235, 241, 231));
        } else {
            holder.statusText.setText("Waiting");
            // The waiting case rebuilds the stored default background, undoing a tint left on a
            // recycled row.
            holder.cardLayout.setBackground(holder.defaultBackground == null ? null
                    : holder.defaultBackground.newDrawable());
        }

        com.bumptech.glide.RequestBuilder<Bitmap> requestCreator = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(AppUtils.getWwwDomain(context) + users.get(position).getImage());
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.no_image_icon);
        requestCreator.error(R.drawable.no_image_icon);

        // The view is copied to a final local because the shared holder field may point at another
        // row by the time Glide calls back.
        final ImageView challengerImage = holder.challengerImage;
        requestCreator.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.challengerImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // No drawable is set when context is null.
                if (context == null) {
                    return;
                }
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);

                drawable.setCircular(true);
                challengerImage.setImageDrawable(drawable);
            }
        });

        holder.rejectButton.setFocusable(true);
        // A new listener with this row's position is attached on every bind, so a recycled row
        // never rejects the player it showed before.
        holder.rejectButton.setOnClickListener(new RejectClickListener(this, position));
        // The reject button is hidden for players marked not rejectable and shown again on
        // recycled rows that allow it.
        if (!users.get(position).isRejectable()) {
            holder.rejectButton.setVisibility(View.GONE);
        } else {
            holder.rejectButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Views of one inflated row, stored as its tag, plus the card's default background.
     */
    class ViewHolder {
        ImageView challengerImage;
        TextView rejectButton;
        TextView nameText;
        TextView statusText;
        View rootView;
        RelativeLayout cardLayout;
        Drawable.ConstantState defaultBackground;
    }
}
