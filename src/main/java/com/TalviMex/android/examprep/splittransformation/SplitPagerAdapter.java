package com.TalviMex.android.examprep.splittransformation;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Wraps a PagerAdapter so that a page breaks into a grid of tiles while it slides: each page sits
 * in a frame, and as the page transformer of the pager it moves every tile below the top margin
 * sideways by an amount that grows with the tile's column and row and with the page's distance
 * from the centre, and scales the tiles towards the scale factor. A page at rest is drawn whole.
 * Built with newBuilder(...).build(); the pager takes it with setAdapter and setPageTransformer.
 */
public class SplitPagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {

    private final Context context;
    private final PagerAdapter adapter;
    private final int columnCount;
    private final int rowCount;
    private final int topMargin;
    private final float scaleFactor;

    private SplitPagerAdapter(SplitPagerAdapterBuilder builder) {
        this.context = builder.context;
        this.adapter = builder.adapter;
        this.columnCount = Math.max(1, builder.columnCount);
        this.rowCount = Math.max(1, builder.rowCount);
        this.topMargin = builder.topMargin;
        this.scaleFactor = builder.scaleFactor;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static SplitPagerAdapterBuilder newBuilder(Context context, PagerAdapter adapter) {
        return new SplitPagerAdapterBuilder(context, adapter);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SplitFrame frame = new SplitFrame(context);
        // The wrapped adapter adds its page to the frame, as it would to the pager.
        frame.page = adapter.instantiateItem(frame, position);
        container.addView(frame);
        return frame;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SplitFrame frame = (SplitFrame) object;
        adapter.destroyItem(frame, position, frame.page);
        container.removeView(frame);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(position);
    }

    @Override
    public void transformPage(View page, float position) {
        if (page instanceof SplitFrame) {
            ((SplitFrame) page).setOffset(Math.max(-1f, Math.min(1f, position)));
        }
    }

    /**
     * Frame of one page. With a non-zero offset it draws its children once into a bitmap and
     * paints that bitmap tile by tile.
     */
    private class SplitFrame extends FrameLayout {

        Object page;
        private float offset;
        private Bitmap bitmap;
        private Canvas bitmapCanvas;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect src = new Rect();
        private final RectF dst = new RectF();

        SplitFrame(Context context) {
            super(context);
        }

        void setOffset(float offset) {
            if (this.offset != offset) {
                this.offset = offset;
                invalidate();
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            if (offset == 0f || width == 0 || height <= topMargin) {
                super.dispatchDraw(canvas);
                return;
            }
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
            }
            bitmap.eraseColor(Color.TRANSPARENT);
            super.dispatchDraw(bitmapCanvas);

            // The band above the top margin moves with the page as one piece.
            src.set(0, 0, width, topMargin);
            dst.set(src);
            canvas.drawBitmap(bitmap, src, dst, paint);

            float distance = Math.abs(offset);
            float scale = 1f - distance * (1f - scaleFactor);
            float tileWidth = width / (float) columnCount;
            float tileHeight = (height - topMargin) / (float) rowCount;
            int steps = columnCount + rowCount - 1;
            for (int row = 0; row < rowCount; row++) {
                for (int column = 0; column < columnCount; column++) {
                    // Tiles further along the direction of travel lag behind the page by up to
                    // half its width.
                    int order = offset > 0 ? column + row : (columnCount - 1 - column) + row;
                    float shift = offset * width * 0.5f * (order + 1) / steps;
                    float left = column * tileWidth;
                    float top = topMargin + row * tileHeight;
                    src.set((int) left, (int) top, (int) (left + tileWidth), (int) (top + tileHeight));
                    float centerX = left + tileWidth / 2f + shift;
                    float centerY = top + tileHeight / 2f;
                    dst.set(centerX - tileWidth * scale / 2f, centerY - tileHeight * scale / 2f,
                            centerX + tileWidth * scale / 2f, centerY + tileHeight * scale / 2f);
                    canvas.drawBitmap(bitmap, src, dst, paint);
                }
            }
        }
    }

    public static class SplitPagerAdapterBuilder {

        private final Context context;
        private final PagerAdapter adapter;
        private int columnCount = 1;
        private int rowCount = 1;
        private int topMargin = 0;
        private float scaleFactor = 1f;

        SplitPagerAdapterBuilder(Context context, PagerAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        public void setRowCount(int rowCount) {
            this.rowCount = rowCount;
        }

        /**
         * Height in pixels of the band at the top of a page that is not split.
         */
        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        /**
         * Scale of the tiles when their page is a full page away from the centre; 1 keeps their
         * size.
         */
        public void setScaleFactor(float scaleFactor) {
            this.scaleFactor = scaleFactor;
        }

        public SplitPagerAdapter build() {
            return new SplitPagerAdapter(this);
        }
    }
}
