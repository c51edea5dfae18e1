/*
 * Dismisses the adapter's similar-test dialog when the cross icon is tapped, reaching the adapter
 * through the SimilarClickListener that built it.
 */
package com.TalviMex.android.examprep.adapters;

import android.view.View;

class SimilarCloseListener implements View.OnClickListener {
	final SimilarClickListener listener;

	SimilarCloseListener(SimilarClickListener ac) {
		listener = ac;
	}

	@Override
	public void onClick(View v) {
		listener.adapter.similarDialog.dismiss();
	}
}
