/*
 * Lists opponents in one of two row styles chosen by mode: mode 1 shows avatar rows with a
 * success-rate bar, and any other mode shows check-box rows for picking opponents. In check-box
 * rows a tick or untick updates the opponent's checked flag and adds or removes the opponent in a
 * static selection in Choose_Opponents: mode 0 for online members, 2 for toppers, 3 for friends.
 * Modes 0 and 2 allow five picks and mode 3 one, checked before a tick is accepted. The check
 * box's tag holds the bound position, so listeners made once per inflated row act on the row now
 * shown.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TCY.android.R;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.TextProgressBar;
import com.TalviMex.android.examprep.model.Opponent;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class OpponentListAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * addItem and clear redraw through notifyDataSetChanged; changing this public list directly
	 * does not.
	 */
	public ArrayList<Opponent> items = new ArrayList<Opponent>();
	class OpponentViewHolder {
		TextView nameText, statusIcon;
		CustomTextviews statusText;
		CustomTextviews titleText;
		CheckBox checkBox;
		ImageView pictureView, avatar;
		TextProgressBar progressBar;
	}

	/**
	 * 1 selects avatar rows; 0, 2 and 3 choose the Choose_Opponents selection that ticks update;
	 * other values give check-box rows with no limit and no selection update.
	 */
	int mode;
	// Constructor

	public OpponentListAdapter(Context context, int mode) {
		super();

		this.mode=mode;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	// Adds an opponent to the list and refreshes the adapter

	public void addItem(Opponent item) {
		items.add(item);
		notifyDataSetChanged();
	}

	// Clears the list adapter of all items.

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	// GetCount gives the number of items there are in the array.
	// By returning the size of the items array, the other class knows how
	// many items there are, without knowing exactly what it is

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

	/**
	 * This is what the ListView uses to build the rows that you see on the
	 * screen
	 */

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (mode == 1)
			return getAvatarView(position, view, parent);
		else
			return getOpponentView(position, view, parent);
	}

	/**
	 * Listeners are attached only when a row is inflated and read the row index from the check box
	 * tag, so a recycled row acts on its new opponent.
	 */
	public View getOpponentView(final int position, View view, ViewGroup parent) {
		// Holds the views of the list the text and the check

		OpponentViewHolder holder = null;

		// Reuse the recycled view when there is one

		if (view == null) {
			// Create a blank view as we will fill it ourselves
			// To populate we use an inflater
			holder = new OpponentViewHolder();
			view = inflater.inflate(R.layout.choose_opponent_row, parent,
					false);
			holder.titleText = (CustomTextviews) view
					.findViewById(R.id.listText);

			holder.checkBox = (CheckBox) view.findViewById(R.id.listCheckBox);
			holder.pictureView = (ImageView) view.findViewById(R.id.friend_pic);
			holder.statusIcon = (TextView) view.findViewById(R.id.status_icon);
			holder.statusText = (CustomTextviews) view.findViewById(R.id.status);
			holder.statusText.setFont(AppUtils.FontType.CALLIBRI, 0);
			holder.titleText.setFont(AppUtils.FontType.CALLIBRI, 0);
			final OpponentViewHolder clickHolder = holder;
			holder.titleText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the name toggles an enabled check box; for a disabled one, status 1
					// gives a busy toast, status 2 an already-attempted toast, and any other
					// status does nothing.
					int index = (Integer) clickHolder.checkBox.getTag();
					if (clickHolder.checkBox.isEnabled())
						clickHolder.checkBox.performClick();
					else {
						if (items.get(index).getStatus() == 1)
							AppUtils.showToast(context, items.get(index).getName()
									+ " is busy now." + System.getProperty("line.separator") + "Please choose another opponent.");
						else if (items.get(index).getStatus() == 2)
							AppUtils.showToast(context, items.get(index).getName()
									+ " has already attempted this test." + System.getProperty("line.separator") + "Please choose another opponent.");
						else {
							return;
						}
					}
				}
			});
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final boolean isChecked = ((CheckBox) v).isChecked();

					int index = (Integer) clickHolder.checkBox.getTag();
					// Enforce the selection limit of the current mode
					if (isChecked) {
						// Sizes are read before this pick is added, so size > 4 rejects a sixth
						// pick and size > 0 a second friend; for example with five online members
						// chosen, size 5 fails, the box is unticked and nothing else changes.
						switch (mode){
							case 0:
								AppUtils.logMessage(AppUtils.LogLevel.e, "size", "= " + Choose_Opponents.onlineMemberIds.size());
								if (Choose_Opponents.onlineMemberIds.size() > 4) {
									AppUtils.showToast(context, "You can select maximum 5 opponents.");
									clickHolder.checkBox.setChecked(false);
									return;
								}
								break;
							case 3:
								AppUtils.logMessage(AppUtils.LogLevel.e, "size", "= " + Choose_Opponents.friendIds.size());
								if (Choose_Opponents.friendIds.size() > 0) {
									AppUtils.showToast(context, "You can select maximum 1 opponents.");
									clickHolder.checkBox.setChecked(false);
									return;
								}
								break;
							case 2:
								AppUtils.logMessage(AppUtils.LogLevel.e, "size", "= " + Choose_Opponents.topperIds.size());
								if (Choose_Opponents.topperIds.size() > 4) {
									AppUtils.showToast(context, "You can select maximum 5 opponents.");
									clickHolder.checkBox.setChecked(false);
									return;
								}
								break;
						}

					}
					// Reached only after the limit check passes, so a rejected tick leaves both
					// the flag and the selection as they were.
					items.get(index).setChecked(isChecked);
					notifyDataSetChanged();

					// Adds or removes by name and id in the selection of the current mode; an
					// untick never meets a limit.
					if (isChecked) {
						switch (mode){
							case 0:
								Choose_Opponents.addOnlineMember(items.get(index).getName(), items.get(index).getId());
								break;
							case 3:
								Choose_Opponents.addFriend(items.get(index).getName(), items.get(index).getId());
								break;
							case 2:
								Choose_Opponents.addTopper(items.get(index).getName(), items.get(index).getId());
								break;
						}
					} else {
						switch (mode){
							case 0:
								Choose_Opponents.removeOnlineMember(items.get(index).getName(), items.get(index).getId());
								break;
							case 3:
								Choose_Opponents.removeFriend(items.get(index).getName(), items.get(index).getId());
								break;
							case 2:
								Choose_Opponents.removeTopper(items.get(index).getName(), items.get(index).getId());
								break;
						}
					}
				}

			});
			// The untagged holder is what the recycled branch reads back; the two keyed tags store
			// the title and check box under their view ids.
			view.setTag(holder);
			view.setTag(R.id.listText, holder.titleText);
			view.setTag(R.id.listCheckBox, holder.checkBox);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (OpponentViewHolder) view.getTag();
		}
		// Set on every bind, before any tap can reach the listeners, so they index the opponent
		// now shown rather than the one the row was inflated for.
		holder.checkBox.setTag(Integer.valueOf(position));
		holder.titleText.setText(items.get(position).getName());
		// Any status above 0 shows Busy and disables the box, so statuses 1 and 2 both read Busy
		// while the name tap tells them apart.
		if (items.get(position).getStatus()>0) {
			holder.statusIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
			holder.statusText.setText("Busy");
			holder.checkBox.setEnabled(false);
			holder.checkBox.setClickable(false);
		}
		else
		{
			if (mode != 1)
				holder.statusIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);
			holder.statusText.setText("Online");
			holder.checkBox.setEnabled(true);
			holder.checkBox.setClickable(true);
		}
		holder.titleText.setCompoundDrawablePadding(5);
		// Bind the opponent's checked state to the check box
		holder.checkBox.setChecked(items.get(position).isChecked());
		// Shows no_image_icon while loading and when the load fails, and draws a loaded picture as
		// a circle cropped from the centre.
		com.bumptech.glide.RequestBuilder<Bitmap> url = com.bumptech.glide.Glide.with(context).asBitmap().load(items.get(position).getImageUrl());
		url.centerCrop();
		url.placeholder(R.drawable.no_image_icon);
		url.error(R.drawable.no_image_icon);
		final OpponentViewHolder finalHolder = holder;
		url.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.pictureView) {
			@Override
			protected void setResource(Bitmap resource) {
				if (context == null) {
					return;
				}
				RoundedBitmapDrawable circularBitmapDrawable =
						RoundedBitmapDrawableFactory.create(context.getResources(), resource);
				circularBitmapDrawable.setCircular(true);
				finalHolder.pictureView.setImageDrawable(circularBitmapDrawable);
			}
		});

		return view;
	}

	/**
	 * Avatar rows get no listeners, and their font is applied on every bind rather than once per
	 * inflation.
	 */
	public View getAvatarView(int position, View view, ViewGroup parent) {
		// Holds the views of the avatar row

		OpponentViewHolder holder = null;

		// Reuse the recycled view when there is one

		if (view == null) {
			// Create a blank view as we will fill it ourselves
			// To populate we use an inflater
			holder = new OpponentViewHolder();
			view = inflater.inflate(R.layout.tcy_avatar_list_item, parent,
					false);

			holder.nameText = (TextView) view.findViewById(R.id.avatar_name);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar_img);
			holder.progressBar = (TextProgressBar) view.findViewById(R.id.avatar_success);

			view.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (OpponentViewHolder) view.getTag();
		}

		holder.nameText.setText(items.get(position).getName());
		AppUtils.setTypefaceForView(context, holder.nameText, AppUtils.ViewType.TEXTVIEW, AppUtils.FontType.CALLIBRI, 0);
		com.bumptech.glide.RequestBuilder<Bitmap> url = com.bumptech.glide.Glide.with(context).asBitmap().load(items.get(position).getImageUrl());
		url.centerCrop();
		url.placeholder(R.drawable.no_image_icon);
		url.error(R.drawable.no_image_icon);
		final OpponentViewHolder finalHolder = holder;
		url.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.avatar) {
			@Override
			protected void setResource(Bitmap resource) {
				if (context == null) {
					return;
				}
				RoundedBitmapDrawable circularBitmapDrawable =
						RoundedBitmapDrawableFactory.create(context.getResources(), resource);
				circularBitmapDrawable.setCircular(true);
				finalHolder.avatar.setImageDrawable(circularBitmapDrawable);
			}
		});
		holder.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progressbarstates_green));
		// The success rate is turned into a string, parsed as a double and truncated to an int for
		// the bar; for example 72.6 sets progress 72 while the label reads "Success Rate: 72.6%",
		// and a non-numeric value throws NumberFormatException.
		holder.progressBar.setProgress((int) Double.parseDouble("" + items.get(position).getSuccessRate()));
		holder.progressBar.setText("Success Rate: " + items.get(position).getSuccessRate() + "%");
		return view;
	}

}
