/*
 * Fills a ListView of challenge scores, with one row per OpponentScore showing the name, attempts,
 * score and a round avatar. The constructor reads the signed-in user's id once from the local
 * database, so getView can label that user's row "You". getView reuses rows through a
 * ScoreViewHolder kept as the view's tag, binds the item at the given position, and then starts an
 * asynchronous Glide load. The list is held by reference, not copied, so changes made by the
 * caller show once the list view is told to refresh.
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

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TCY.android.R;
import com.TalviMex.android.examprep.database.DatabaseHelper;
import com.TalviMex.android.examprep.model.OpponentScore;

import java.util.ArrayList;

import static com.TalviMex.android.examprep.util.AppUtils.FontType.CALLIBRI;
import static com.TalviMex.android.examprep.util.AppUtils.ViewType.TEXTVIEW;
import static com.TalviMex.android.examprep.util.AppUtils.getDatabase;
import static com.TalviMex.android.examprep.util.AppUtils.getWwwDomain;
import static com.TalviMex.android.examprep.util.AppUtils.setTypefaceForView;

public class ChallengeScoreAdapter extends BaseAdapter {

	ArrayList<OpponentScore> items;
	Context context;
	String currentUserId;
	/**
	 * Caches a row's views so that a recycled row skips the findViewById lookups and the typeface
	 * setup, both of which run only when a row is first inflated.
	 */
	class ScoreViewHolder {
		TextView nameText, scoreText, attemptedText;
		ImageView userImage;
		ImageView rewardImage;
	}

	DatabaseHelper prefs;
	public ChallengeScoreAdapter(Context context, ArrayList<OpponentScore> items) {
		this.context = context;
		this.items = items;
		prefs = getDatabase(context);
		// A missing id falls back to an empty string, so the trim() in getView never runs on null.
		currentUserId = prefs.getFirstValue("user_detail", "user_id", null);
		if (currentUserId == null) {
			currentUserId = "";
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed, and the row is returned as it stands instead of
		// the exception being thrown to the list.
		try {
			final ScoreViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ScoreViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.challenge_score_detail_item, parent, false);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.scoreText = (TextView) convertView.findViewById(R.id.user_score);
				viewHolder.attemptedText = (TextView) convertView.findViewById(R.id.user_attempted);
				setTypefaceForView(context, viewHolder.nameText, TEXTVIEW, CALLIBRI, 0);
				setTypefaceForView(context, viewHolder.scoreText, TEXTVIEW, CALLIBRI, 0);
				setTypefaceForView(context, viewHolder.attemptedText, TEXTVIEW, CALLIBRI, 0);
				viewHolder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
				viewHolder.rewardImage = (ImageView) convertView.findViewById(R.id.user_reward);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ScoreViewHolder) convertView.getTag();
			}
			final OpponentScore item = items.get(position);

			// Only the stored id is trimmed and the comparison is case-sensitive, so an item id
			// that differs in spaces or case shows the plain name.
			if (currentUserId.trim().equals(item.getUserId())) {
				viewHolder.nameText.setText("You");
			} else {
				viewHolder.nameText.setText(item.getName());
			}

			// Only the first row shows the reward image. Every other row hides it, which also
			// clears it on a recycled view that was once the first row.
			if (position == 0) {
				viewHolder.rewardImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rewardImage.setVisibility(View.GONE);
			}

			// The attempted count is cast to int so it prints as a whole number.
			viewHolder.attemptedText.setText("Attempted: " + (int) item.getAttempted() + "");
			viewHolder.scoreText.setText("Score: " + item.getScore());

			// The image URL is the web domain joined straight to the item's image path, with no
			// separator added between them.
			com.bumptech.glide.RequestBuilder<Bitmap> requestCreator = com.bumptech.glide.Glide.with(context)
					.asBitmap()
					.load(getWwwDomain(context) + item.getImage());
			requestCreator.centerCrop();
			// The same icon shows while the image loads and stays if the load fails.
			requestCreator.placeholder(R.drawable.no_image_icon);
			requestCreator.error(R.drawable.no_image_icon);

			// The custom target wraps each loaded bitmap in a circular RoundedBitmapDrawable in
			// place of the plain bitmap. It returns early, setting nothing, when context is null.
			requestCreator.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(viewHolder.userImage) {
				@Override
				protected void setResource(Bitmap resource) {
					if (context == null) {
						return;
					}
					RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);

					drawable.setCircular(true);
					viewHolder.userImage.setImageDrawable(drawable);
				}
			});

			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
