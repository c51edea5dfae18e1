/*
 * Click listener for a row's action button: it captures the adapter, the row position and the
 * holder when the row is bound, and posts a RowActionRunnable on the activity's UI thread.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.view.View;

class RowClickListener implements View.OnClickListener
{
    final int position;
    final SearchTestAdapter adapter;
    final SearchTestAdapter.TestViewHolder holder;

    RowClickListener(SearchTestAdapter a, int pos, SearchTestAdapter.TestViewHolder row)
    {
        adapter = a;
        position=pos;
        holder=row;
    }

    @Override
        public void onClick(View view) {
            ((Activity)adapter.context).runOnUiThread(new RowActionRunnable(this));
        }
}
