/*
 * Movement method that turns touches on a TextView's spanned text into link clicks: a press
 * selects the first ClickableSpan under the finger, a release invokes it, and a touch that misses
 * every span, or any other action, is handed to the platform Touch helper for scrolling. One
 * shared instance is created on the first getInstance call and reused after that.
 */
package com.TalviMex.android.examprep.sufficientlysecure;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovementMethod extends LinkMovementMethod {
    static ClickableLinkMovementMethod sInstance;

    /**
     * Creates the shared instance lazily on the first call; later calls return that same object.
     */
    public static ClickableLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Action 1 is MotionEvent.ACTION_UP and 0 is ACTION_DOWN; only these two are checked
        // against spans.
        if (action == 1 || action == 0) {
            // Converts the touch point from view coordinates to layout coordinates by removing the
            // padding and adding the scroll offset, so text scrolled past the top still maps to
            // the right character.
            int x = ((int) motionEvent.getX()) - textView.getTotalPaddingLeft() + textView.getScrollX();
            int y = ((int) motionEvent.getY()) - textView.getTotalPaddingTop() + textView.getScrollY();
            Layout layout = textView.getLayout();
            int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // A zero-width range at the touched offset returns every ClickableSpan covering that
            // character; when spans overlap, only the first one in the array is used.
            ClickableSpan[] clickableSpanArr = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
            if (clickableSpanArr.length != 0) {
                if (action == 1) {
                    clickableSpanArr[0].onClick(textView);
                } else if (action == 0) {
                    Selection.setSelection(spannable, spannable.getSpanStart(clickableSpanArr[0]), spannable.getSpanEnd(clickableSpanArr[0]));
                }
                // Only an HtmlTextView gets linkHit set to true; other TextViews get no such mark.
                if (textView instanceof HtmlTextView) {
                    ((HtmlTextView) textView).linkHit = true;
                }
                return true;
            }
            // A touch that misses every span clears any selection left by an earlier press and
            // lets Touch scroll, but it reports false whatever Touch returned.
            Selection.removeSelection(spannable);
            Touch.onTouchEvent(textView, spannable, motionEvent);
            return false;
        } else {
            // Moves, cancels and other actions go straight to Touch, and its result is returned.
            return Touch.onTouchEvent(textView, spannable, motionEvent);
        }
    }
}
