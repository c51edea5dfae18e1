/*
 * Binds TestItem2 items to video rows that show the title over an optional YouTube thumbnail, with
 * a lock or play icon chosen by access status. Thumbnails are loaded by Glide from an image URL
 * built around the id that AppUtils extracts from the link, and rows without a YouTube link clear
 * any pending or shown image. Row clicks pass the current adapter position to the listener set
 * through setOnItemClickListener.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.TestItem2;
import com.TalviMex.android.examprep.util.AppUtils;
import com.TalviMex.android.examprep.util.AppUtils.FontType;
import com.TalviMex.android.examprep.util.AppUtils.LogLevel;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    Context context;
    /**
     * The empty starting list is replaced by the constructor's argument, which is kept as given,
     * not copied.
     */
    List<TestItem2> items = new ArrayList<>();
    LayoutInflater inflater;
    public VideoListAdapter(Context context, List<TestItem2> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        // Font and text color are reapplied on every bind.
        holder.titleView.setCustomFont(FontType.CALLIBRI, Typeface.BOLD);
        holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.black));

        // YouTube links get the video's thumbnail as background image
        if (items.get(position).getLink().contains("youtube")) {
            String s_link =  "http://img.youtube.com/vi/" + AppUtils.extractYoutubeId(items.get(position).getLink()) + "/0.jpg";
            com.bumptech.glide.Glide.with(context).load(s_link)
                    .into(holder.backImage);
            // Logged at error level for every YouTube row bound.
            AppUtils.logMessage(LogLevel.e,"youtube ","link "+items.get(position).getLink()+" v_id "+s_link );
        } else {
            // Clearing cancels any Glide request started when this holder showed a YouTube row, so
            // a late image can't land on the reused row, and the null drawable removes one already
            // shown.
            com.bumptech.glide.Glide.with(context).clear(holder.backImage);
            holder.backImage.setImageDrawable(null);
        }

        // 0 marks a locked video
        if(items.get(position).getAccessStatus()==0)
        {
            holder.icon.setImageResource(R.drawable.video_lock512);
            // Locked rows get the opacity color at 0.5 alpha, while playable rows get black at
            // 0.6.
            holder.upperView.setBackgroundColor(ContextCompat.getColor(context,R.color.opacity));
            holder.upperView.setAlpha(0.5f);
        }
        else {
            holder.icon.setImageResource(R.drawable.video_play512);
            holder.upperView.setBackgroundColor(ContextCompat.getColor(context,R.color.black));
            holder.upperView.setAlpha(0.6f);
        }
        // An empty link hides the icon regardless of access status. A non-empty link shows it
        // again, since an earlier row bound to this holder may have hidden it.
        if(items.get(position).getLink().isEmpty()){
            holder.icon.setVisibility(View.GONE);
        }else{
            holder.icon.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, and the position is read at click time so it follows
        // moves.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.notes_adapter_row1, parent, false);
        VideoHolder videoHolder = new VideoHolder(view);
        return videoHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Finds the row's views once for each inflated row.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        CustomTextviews titleView;
        ImageView icon, backImage;
        RelativeLayout parentLayout;
        View upperView;

        public VideoHolder(View view) {
            super(view);

            titleView = (CustomTextviews) view.findViewById(R.id.test_name);
            icon = (ImageView) view.findViewById(R.id.icon);
            backImage = (ImageView) view.findViewById(R.id.back_image);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
            upperView = view.findViewById(R.id.viewupper);

        }
    }
}
