/*
 * Captures the adapter, the bind-time row position and the holder, and on a tap posts an
 * ActionRunnable built from itself to the UI thread; the adapter's Context must be an Activity or
 * the cast throws.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.view.View;

class RowActionClickListener implements View.OnClickListener {
    final TestListAdapter2 adapter;
    final int position;
    final TestListAdapter2.ViewHolder holder;

    RowActionClickListener(TestListAdapter2 adapter, int position, TestListAdapter2.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Activity) adapter.context).runOnUiThread(new ActionRunnable(this));

    }
}
