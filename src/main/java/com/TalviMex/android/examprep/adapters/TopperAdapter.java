/*
 * Fills RecyclerView rows, each showing a test name, a topper's name and score, an opponent count
 * and a round photo loaded by Glide. Entry fields are read as code for the test name, title for
 * the topper name, color for the score, link for the image and position for the opponent count.
 * Fonts and the row click handler are set once per holder, and clicks go to an optional listener.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.MenuEntry;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.List;

public class TopperAdapter extends RecyclerView.Adapter<TopperAdapter.ViewHolder> {

    List<MenuEntry> items;
    Context context;

    OnItemClickListener listener;

    public TopperAdapter(Context context, List<MenuEntry> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.beat_topper_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.testName.setText(items.get(position).getCode());
        holder.topperName.setText(items.get(position).getTitle());
        holder.scoreView.setText(items.get(position).getColor());


        // Requests a bitmap rather than a drawable so the custom target below can wrap it.
        com.bumptech.glide.RequestBuilder<Bitmap> m = com.bumptech.glide.Glide.with(context).asBitmap().load(
                items.get(position).getLink());


        m.centerCrop();
        // The same icon shows while loading and when the load fails.
        m.placeholder(R.drawable.no_image_icon);
        m.error(R.drawable.no_image_icon);

        // Shows the loaded image as a circle
        com.bumptech.glide.request.target.BitmapImageViewTarget target = new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.topperImage) {
            @Override
            protected void setResource(Bitmap myresource) {
                // Leaves the image view untouched when no context is held.
                if (context == null) {
                    return;
                }

                // Builds the drawable with the context's resources so the screen density is
                // applied, then setCircular clips it to a circle.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), myresource);

                circularBitmapDrawable.setCircular(true);

                // Sets the drawable directly instead of calling the superclass, which would show
                // the square bitmap.
                holder.topperImage.setImageDrawable(circularBitmapDrawable);

            }
        };

        m.into(target);

        // An entry position of 3 reads "vs 3 player(s)".
        holder.versusCount.setText("vs " + items.get(position).getPosition() + " player(s)");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews topperName;
        CustomTextviews testName;
        TextView scoreView;
        CustomTextviews beatScore;
        CustomTextviews versusCount;
        ImageView topperImage;

        /**
         * Fonts are applied once per holder rather than on every bind; scoreView keeps its layout
         * font.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            beatScore = (CustomTextviews) itemView.findViewById(R.id.beat_score);
            versusCount = (CustomTextviews) itemView.findViewById(R.id.topper_vs_count);
            topperName = (CustomTextviews) itemView.findViewById(R.id.topper_name);
            testName = (CustomTextviews) itemView.findViewById(R.id.toppers_test_name);

            beatScore.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
            versusCount.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
            topperName.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);
            testName.setCustomFont(AppUtils.FontType.CALLIBRI, Typeface.NORMAL);

            topperImage = (ImageView) itemView.findViewById(R.id.topperImage);

            // The position is read at click time, so it follows the row after inserts or removals;
            // it is NO_POSITION while the holder is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Holders read this field on every click, so a later listener replaces the earlier one for all
     * rows.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.listener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
