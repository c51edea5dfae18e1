/*
 * Opens a confirmation dialog before a player is rejected from a waiting list row. It inflates a
 * custom dialog layout, fills in the title and message with the player's name, and wires three
 * controls. The "No" button and the cross icon only close the dialog, while "Yes" hands off to
 * ConfirmRejectClickListener, which sends the request. The row position is fixed when the listener
 * is built in WaitingListAdapter.getView.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.TCY.android.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.util.AppUtils;

class RejectClickListener implements View.OnClickListener {

    final int position;
    final WaitingListAdapter adapter;

    RejectClickListener(WaitingListAdapter adapter, int position) {
	    this.adapter = adapter;
	    this.position = position;
    }

	@Override
	public void onClick(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(adapter.context);
		LayoutInflater inflater1 = LayoutInflater.from(adapter.context);
		// The layout is inflated with no parent, because the dialog supplies its own container
		// once setView is called.
		final View customView = inflater1.inflate(R.layout.dialog_view, null);
		View linearLayout = customView.findViewById(R.id.dialog_view_title);
		CustomTextviews dialogTitle = (CustomTextviews) linearLayout.findViewById(R.id.dialog_title_text);
		CustomTextviews crossIcon = (CustomTextviews) linearLayout.findViewById(R.id.cross_icon);
		dialogTitle.setFontType(AppUtils.FontType.WEBLYSLEEK, 0);
		crossIcon.setFontType(AppUtils.FontType.ICON_FONT, 0);

		TextView dialogMessage = (TextView) customView.findViewById(R.id.dialog_message);
		TextView positiveButton = (TextView) customView.findViewById(R.id.dialog_pos_btn);
		TextView negativeButton = (TextView) customView.findViewById(R.id.dialog_neg_btn);

		dialogTitle.setText("Reject User");
		dialogMessage.setText("Do you really want to reject " + adapter.users.get(position).getName() + ".");
		// The left-side positive button is labelled "No" and only dismisses. The negative button,
		// labelled "Yes", carries the rejection.
		positiveButton.setText("No");
		negativeButton.setText("Yes");


		dialog.setView(customView);
		final AlertDialog alertDialog = dialog.create();

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// The confirm handler gets this listener so it can reach the adapter and the stored
		// position.
		negativeButton.setOnClickListener(new ConfirmRejectClickListener(this, alertDialog));

		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
