package com.TalviMex.android.examprep.customviews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a Drawable between the items of a RecyclerView. Only a LinearLayoutManager is accepted;
 * any other layout manager throws IllegalStateException.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * If true, a divider is also drawn before the first child.
     */
    private boolean showFirstDivider = false;

    /**
     * If true, a divider is also drawn after the last child.
     */
    private boolean drawLastDivider = false;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean drawLastDivider) {
        this(divider);
        this.showFirstDivider = showFirstDivider;
        this.drawLastDivider = drawLastDivider;
    }

    /**
     * @param parent RecyclerView
     * @return current orientation of LinearLayoutManager
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With no drawable, no extra space is reserved.
        if (divider == null) {
            return;
        }
        if (parent.getChildAdapterPosition(view) < 1 && !showFirstDivider) {
            return;
        }

        if (getOrientation(parent) == RecyclerView.VERTICAL) {
            // The space equals the drawable's intrinsic height for vertical lists and its
            // intrinsic width for horizontal ones, matching the size used when drawing.
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        // Initialization needed to avoid compiler warning
        int left = 0, right = 0, top = 0, bottom = 0, size = 0;

        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        // A vertical divider spans the parent inside its padding. For example, width 1080 with 16
        // padding on each side gives left 16 and right 1064.
        if (orientation == RecyclerView.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // The loop covers attached child views, not adapter items. Child 0 gets a divider only
        // when showFirstDivider is set. Each divider ends at the outer edge of the child's
        // leading margin and extends back by size. For example, top 200, topMargin 8 and size 2
        // give bounds 190 to 192.
        int i = showFirstDivider ? 0 : 1;
        for (; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == RecyclerView.VERTICAL) {
                bottom = child.getTop() - params.topMargin;
                top = bottom - size;
            } else { //horizontal
                right = child.getLeft() - params.leftMargin;
                left = right - size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // show last divider
        if (drawLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == RecyclerView.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else { // horizontal
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

    }

}
