/*
 * Dismisses the adapter's similar-test dialog when No is tapped, reaching the adapter through the
 * SimilarClickListener that built the dialog.
 */
package com.TalviMex.android.examprep.adapters;

import android.view.View;

class SimilarCancelListener implements View.OnClickListener {
	final SimilarClickListener listener;

	SimilarCancelListener(SimilarClickListener ac) {
		listener = ac;
	}

	@Override
	public void onClick(View v) {
		listener.adapter.similarDialog.dismiss();
	}
}
