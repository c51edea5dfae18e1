/*
 * Keeps its own copy of the pager's page index and scroll fraction, updated by a page-change
 * listener, and redraws from that copy. onDraw outlines one square per adapter page and then fills
 * one square at the fractional position, so the filled square slides between outlines while the
 * pager scrolls. Nothing is drawn until setViewPager is called. setViewPager calls release first,
 * so switching pagers leaves the listener on only the newest one.
 */
package com.TalviMex.android.examprep.splittransformation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of small squares, one per page of a ViewPager, centred in the view. The square of the
 * current page is filled and follows the pager while it scrolls; the others are outlined.
 */
public class SquareViewPagerIndicator extends View {

    private ViewPager viewPager;
    private int position;
    private float positionOffset;
    private final float size;
    private final float gap;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the scroll and positionOffset its fraction in
            // [0, 1), which onDraw adds to place the filled square.
            SquareViewPagerIndicator.this.position = position;
            SquareViewPagerIndicator.this.positionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            SquareViewPagerIndicator.this.position = position;
            // Selecting a page snaps the square onto it; further onPageScrolled calls while the
            // pager settles overwrite both values again.
            SquareViewPagerIndicator.this.positionOffset = 0;
            invalidate();
        }
    };

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The squares and gaps are 8dp and the outline 1dp, converted to pixels by the screen
        // density.
        size = 8 * density;
        gap = 8 * density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager viewPager) {
        release();
        this.viewPager = viewPager;
        position = viewPager.getCurrentItem();
        positionOffset = 0;
        viewPager.addOnPageChangeListener(pageListener);
        invalidate();
    }

    /**
     * Stops following the pager; call it when the pager's view goes away.
     */
    public void release() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The page count is read from the adapter on every draw, so a count change shows at the
        // next redraw without further setup.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // For example, 5 pages of 8px with 8px gaps give 40 + 32 = 72px; in a 200px wide view the
        // row starts at (200 - 72) / 2 = 64. In a view narrower than the row, left goes negative
        // and the row is clipped equally on both sides.
        float total = count * size + (count - 1) * gap;
        float left = (getWidth() - total) / 2f;
        float top = (getHeight() - size) / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (size + gap);
            canvas.drawRect(x, top, x + size, top + size, strokePaint);
        }
        // With position 1 and offset 0.5 this is 64 + 1.5 * 16 = 88, halfway between the second
        // outline at 80 and the third at 96.
        float x = left + (position + positionOffset) * (size + gap);
        canvas.drawRect(x, top, x + size, top + size, fillPaint);
    }
}
