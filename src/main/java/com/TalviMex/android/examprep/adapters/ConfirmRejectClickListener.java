/*
 * Handles the "Yes" button of the reject dialog. It closes the dialog and posts a rejectUser
 * request for the row's player to the challenge update endpoint, and the result goes to the
 * adapter's ResultCallback.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.AlertDialog;
import android.view.View;

import com.TalviMex.android.examprep.network.ServiceCallTask;
import com.TalviMex.android.examprep.util.AppUtils;

class ConfirmRejectClickListener implements View.OnClickListener {
	final RejectClickListener parent;
	final AlertDialog dialog;


	ConfirmRejectClickListener(RejectClickListener parent, AlertDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The player is looked up by the position stored when the row was bound, at click time.
		final String playerId = parent.adapter.users.get(parent.position).getUserId();
		// The adapter's params and rejectTask fields are replaced on every confirmation, so each
		// request gets a fresh form body.
		parent.adapter.params = new okhttp3.FormBody.Builder();
		parent.adapter.params.add("action", "rejectUser");
		parent.adapter.params.add("chlng_id", parent.adapter.challengeId);
		parent.adapter.params.add("userid", playerId);
		parent.adapter.rejectTask = new ServiceCallTask(parent.adapter.context, AppUtils.getWwwDomain(parent.adapter.context) + "/challenge-zone/test_zone/updateChallenge.php", parent.adapter.params, AppUtils.ApiRequestType.REJECT_PLAYER, parent.adapter.listener);
		parent.adapter.rejectTask.execute();
	}
}
