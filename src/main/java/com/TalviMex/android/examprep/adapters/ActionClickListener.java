/*
 * Handles a tap on a TestGenAdapter row's action button by posting an ActionRunnable to the UI
 * thread of the adapter's context. That context must be an Activity. The listener carries the
 * adapter, the position and the holder from the bind that created it.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.view.View;

/**
 * One instance is made per bind, so position and holder always match the row as it was bound.
 */
class ActionClickListener implements View.OnClickListener {
	final TestGenAdapter adapter;
	final int position;
	final TestGenAdapter.TestViewHolder holder;

	ActionClickListener(TestGenAdapter ad, int pos, TestGenAdapter.TestViewHolder h) {
		adapter = ad;
		position = pos;
		holder = h;
	}

	@Override
	public void onClick(View v) {
		((Activity) adapter.context).runOnUiThread(new ActionRunnable(this));
	}
}
