package com.TalviMex.android.examprep.tooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small text tooltips shown in a popup next to an anchor view. A tooltip is described by a
 * TooltipBuilder, made with create(activity, builder) and shown with show(): it appears after the
 * show delay, fades in over the duration, and closes by itself after the time given with its
 * config, or on a touch or the back key as the config allows. dismissAll closes every tooltip of
 * an activity, shown or still waiting.
 */
public class TooltipManager {

    public enum TooltipPosition {
        BOTTOM
    }

    public enum TooltipStyle {
        DARK
    }

    private static final List<Tooltip> active = new ArrayList<>();

    public static Tooltip create(Activity activity, TooltipBuilder builder) {
        return new Tooltip(activity, builder);
    }

    public static void dismissAll(Activity activity) {
        for (Tooltip tooltip : new ArrayList<>(active)) {
            if (tooltip.activity == activity) {
                tooltip.dismiss();
            }
        }
    }

    /**
     * Which touches and whether the back key close the tooltip. For a touch, the first flag
     * allows closing and the second also consumes the touch; for back, the first flag allows it.
     */
    public static class TooltipConfig {

        boolean dismissOnTouch;
        boolean consumeTouch;
        boolean dismissOnBack;

        public void setDismissOnTouch(boolean dismiss, boolean consume) {
            this.dismissOnTouch = dismiss;
            this.consumeTouch = consume;
        }

        public void setDismissOnBack(boolean dismiss, boolean consume) {
            this.dismissOnBack = dismiss;
        }
    }

    public static class TooltipBuilder {

        final int id;
        View anchor;
        TooltipPosition position = TooltipPosition.BOTTOM;
        TooltipConfig config = new TooltipConfig();
        long closeAfter;
        long showDelay;
        long duration;
        String text = "";
        int styleRes;
        boolean cancelable;
        boolean outsideTouchable;
        TooltipStyle style = TooltipStyle.DARK;

        public TooltipBuilder(int id) {
            this.id = id;
        }

        public void setAnchor(View anchor, TooltipPosition position) {
            this.anchor = anchor;
            this.position = position;
        }

        /**
         * closeAfter is in milliseconds; 0 keeps the tooltip until it is closed otherwise.
         */
        public void setConfig(TooltipConfig config, long closeAfter) {
            this.config = config;
            this.closeAfter = closeAfter;
        }

        public void setShowDelay(long showDelay) {
            this.showDelay = showDelay;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setStyleRes(int styleRes) {
            this.styleRes = styleRes;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
        }

        public void setStyle(TooltipStyle style) {
            this.style = style;
        }

        /**
         * A tooltip needs its anchor.
         */
        public TooltipBuilder build() {
            if (anchor == null) {
                throw new IllegalStateException("Tooltip " + id + " has no anchor");
            }
            return this;
        }
    }

    public static class Tooltip {

        final Activity activity;
        private final TooltipBuilder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PopupWindow popup;

        private final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                open();
            }
        };

        private final Runnable closeRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        Tooltip(Activity activity, TooltipBuilder builder) {
            this.activity = activity;
            this.builder = builder;
        }

        public void show() {
            active.add(this);
            handler.postDelayed(showRunnable, builder.showDelay);
        }

        public void dismiss() {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(closeRunnable);
            active.remove(this);
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }

        private void open() {
            if (activity.isFinishing() || builder.anchor.getWindowToken() == null) {
                active.remove(this);
                return;
            }
            TextView textView = new TextView(activity, null, 0, builder.styleRes);
            textView.setText(builder.text);
            // The dark look applies where the style gives no background of its own.
            if (builder.style == TooltipStyle.DARK && textView.getBackground() == null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.argb(0xDD, 0x21, 0x21, 0x21));
                background.setCornerRadius(6 * activity.getResources().getDisplayMetrics().density);
                textView.setBackground(background);
                textView.setTextColor(Color.WHITE);
                int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (builder.config.dismissOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                        return builder.config.consumeTouch;
                    }
                    return false;
                }
            });

            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background lets the window see outside touches and the back key.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(builder.outsideTouchable);
            popup.setFocusable(builder.cancelable && builder.config.dismissOnBack);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    handler.removeCallbacks(closeRunnable);
                    active.remove(Tooltip.this);
                    popup = null;
                }
            });
            popup.showAsDropDown(builder.anchor);
            textView.setAlpha(0f);
            textView.animate().alpha(1f).setDuration(builder.duration);
            if (builder.closeAfter > 0) {
                handler.postDelayed(closeRunnable, builder.closeAfter);
            }
        }
    }
}
