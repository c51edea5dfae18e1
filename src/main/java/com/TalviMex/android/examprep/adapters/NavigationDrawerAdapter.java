/*
 * Supplies the rows of a navigation drawer list, pairing fixed menu titles with drawable icons by
 * index. The constructor builds both in step, adding the "Refer a Friend" title and its icon only
 * when the "show_refer" preference is nonzero. getView inflates a row once, caches its views in a
 * holder stored as the row's tag, and binds the title and icon at the same position.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.PrefsHelper;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<String> titles;
	int[] icons = null;

	public NavigationDrawerAdapter(Context context) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titles = new ArrayList<String>();
		titles.add("My Products");
		titles.add("Plans & Pricing");
		// Titles and icons must stay the same length and order, because getView reads
		// icons[position] for every title position. With show_refer 0 there are 7 of each,
		// otherwise 8.
		if (PrefsHelper.getInt(context, "show_refer") == 0) {
			icons = new int[]{R.drawable.my_products_icon,
					R.drawable.plan_pricing, R.drawable.feedback_icon,
					R.drawable.contact_us, R.drawable.conversation,R.drawable.settings_icon,
					R.drawable.logout_icon};
		} else {
			titles.add("Refer a Friend");
			icons = new int[]{R.drawable.my_products_icon,
					R.drawable.plan_pricing, R.drawable.refer_friend_icon,
					R.drawable.feedback_icon, R.drawable.contact_us,
					R.drawable.conversation,R.drawable.settings_icon, R.drawable.logout_icon};
		}
		// These are added after the branch so the refer entry, when present, sits third, matching
		// the slot of refer_friend_icon in the second icon array.
		titles.add("Feedback");
		titles.add("Contact Us");
		titles.add("Discussion");
		titles.add("Settings");
		titles.add("Logout");
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavViewHolder holder = null;

		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// new row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.navigation_drawer_row,
					parent, false);
			holder = new NavViewHolder();
			holder.title = (CustomTextviews) convertView
					.findViewById(R.id.item_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);
		} else {
			holder = (NavViewHolder) convertView.getTag();
		}
		// A reused row is made visible whatever visibility it had before.
		convertView.setVisibility(View.VISIBLE);
		holder.title.setText(titles.get(position));
		holder.icon.setImageResource(icons[position]);

		return convertView;
	}

	class NavViewHolder {
		CustomTextviews title;
		ImageView icon;

	}

}
