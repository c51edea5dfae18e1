/*
 * Backs a ListView of notifications kept in an internal list. The list is changed only through
 * add, clear and markAsRead, and each of these calls notifyDataSetChanged so the list redraws.
 * getView reuses rows through a holder tag and shows entries whose status is "0" in bold across
 * all three text fields.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.NotificationItem;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {

	Context context;
	ArrayList<NotificationItem> notifications;
	LayoutInflater inflater;

	public NotificationsAdapter(Context context) {
		super();
		this.context = context;
		notifications = new ArrayList<NotificationItem>();
		inflater = LayoutInflater.from(this.context);
	}

	public void addNotification(NotificationItem item) {
		notifications.add(item);
		notifyDataSetChanged();
	}

	public void clearNotifications() {
		if (notifications != null)
			notifications.clear();
		notifyDataSetChanged();
	}

	/**
	 * Compares ids ignoring case and sets read to "1" on every matching item, duplicates included.
	 * Each item's getId must be non-null. An empty list returns without notifying.
	 */
	public void markAsRead(String notificationId) {
		if (notifications != null && notifications.size() > 0) {
			for (int i = 0; i < notifications.size(); i++) {
				if (notifications.get(i).getId()
						.equalsIgnoreCase(notificationId)) {
					notifications.get(i).setRead("1");
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int index) {
		return notifications.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NotificationViewHolder holder;
		// rowView ends up as either the newly inflated row or the recycled view, and it is what
		// the method returns.
		View rowView = null;
		if (view == null) {
			holder = new NotificationViewHolder();
			rowView = inflater.inflate(R.layout.custom_row_notification1,
					parent, false);

			holder.dateText = (CustomTextviews) rowView
					.findViewById(R.id.dateIndicator);
			holder.titleText = (TextView) rowView
					.findViewById(R.id.notificationTitle);
			holder.descriptionText = (TextView) rowView
					.findViewById(R.id.notificationDescription);

			rowView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) view.getTag();
			rowView = view;
		}
		holder.titleText.setText(notifications.get(position).getTitle());
		holder.descriptionText.setText(notifications.get(position)
				.getDescription());
		holder.dateText.setText(notifications.get(position).getDate());

		// A status of "0" (case-insensitive) gives bold and any other value gives normal. Setting
		// NORMAL explicitly matters because a recycled row that was bold would otherwise stay
		// bold.
		holder.titleText.setTypeface(null,notifications.get(position).getStatus()
				.equalsIgnoreCase("0") ? Typeface.BOLD : Typeface.NORMAL);
		holder.descriptionText.setTypeface(null, notifications.get(position).getStatus()
				.equalsIgnoreCase("0") ? Typeface.BOLD : Typeface.NORMAL);
		holder.dateText.setTypeface(null, notifications.get(position).getStatus()
				.equalsIgnoreCase("0") ? Typeface.BOLD : Typeface.NORMAL);
		return rowView;
	}

	class NotificationViewHolder {
		CustomTextviews dateText;
		TextView titleText;
		TextView descriptionText;
	}
}
