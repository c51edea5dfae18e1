/*
 * Opens the Take Similar confirmation for one attempted row. It inflates the shared dialog_view
 * layout, sets the title, message and button labels, and stores the dialog in the adapter's
 * similarDialog. It then passes itself to three listeners: Yes goes to SimilarConfirmListener, No
 * to SimilarCancelListener and the cross to SimilarCloseListener. Those listeners read the adapter
 * and the bind-time position through this object.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.AppUtils;

class SimilarClickListener implements View.OnClickListener {
	final TestGenAdapter adapter;
	final int position;

	SimilarClickListener(TestGenAdapter ad, int pos) {
		adapter = ad;
		position = pos;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		LayoutInflater inflater = LayoutInflater.from(adapter.context);
		View dialog_view = inflater.inflate(R.layout.dialog_view, null);
		View title = dialog_view.findViewById(R.id.dialog_view_title);
		CustomTextviews text = (CustomTextviews) title
				.findViewById(R.id.dialog_title_text);
		CustomTextviews cross_view = (CustomTextviews) title.findViewById(R.id.cross_icon);
		TextView message = (TextView) dialog_view
				.findViewById(R.id.dialog_message);
		TextView pos_btn = (TextView) dialog_view
				.findViewById(R.id.dialog_pos_btn);
		TextView neg_btn = (TextView) dialog_view
				.findViewById(R.id.dialog_neg_btn);
		cross_view.setFont(AppUtils.FontType.ICON_FONT, 0);
		text.setFont(AppUtils.FontType.WEBLYSLEEK_BOLD, 0);
		text.setText("Take Similar");
		message.setText("Do you want to take similar test?");
		pos_btn.setText("Yes");
		neg_btn.setText("No");
		builder.setView(dialog_view);

		// Kept on the adapter rather than in a local variable because all three button listeners
		// dismiss it through adapter.similarDialog; it is assigned before show, so it is set
		// before any tap.
		adapter.similarDialog = builder.create();
		pos_btn.setOnClickListener(new SimilarConfirmListener(this));
		neg_btn.setOnClickListener(new SimilarCancelListener(this));
		cross_view.setOnClickListener(new SimilarCloseListener(this));

		adapter.similarDialog.show();
	}
}
