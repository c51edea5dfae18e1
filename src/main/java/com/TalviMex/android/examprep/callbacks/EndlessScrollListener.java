/*
 * Requests more pages as a RecyclerView with a LinearLayoutManager scrolls near its end. Each
 * scroll event compares the adapter's item count with the count seen at the last load. When the
 * list has grown and the unseen tail falls within the threshold, it calls the subclass's
 * onLoadMore with the next page number.
 */
package com.TalviMex.android.examprep.callbacks;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleThreshold = 0;
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load counts as finished only once the item count grows past the recorded count, so no
        // further page is requested until then.
        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }
        // With threshold 0, 20 items, 5 visible and first visible position 15, 20 - 5 <= 15 + 0
        // holds, so page 2 is requested.
        if (!loading  &&  (totalItemCount - visibleItemCount)<= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            // The count argument is the first visible position plus 4.
            onLoadMore(currentPage, firstVisibleItem + 4);
            // Set after the callback, so later scroll events wait for the list to grow before
            // asking again.
            loading = true;
        }
    }
}
