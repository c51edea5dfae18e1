/*
 * Keeps measuring working when the platform's TextView measure throws IndexOutOfBoundsException on
 * spanned text. onMeasure catches the exception and falls back. Spanned text is copied into a
 * SpannableStringBuilder, and spaces are inserted next to spans, one span at a time, until a
 * measure succeeds. Each inserted space is then removed again unless removing it brings the
 * exception back. If no amount of spacing helps, the view is measured with the plain string and
 * loses its spans. Every fallback path calls setText, so afterwards the view's text can differ
 * from what was set.
 */
package com.TalviMex.android.examprep.sufficientlysecure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TextView that retries measuring with spaces around spans when the platform
 * throws an IndexOutOfBoundsException while laying out spanned text.
 */
public class SpanAwareTextView extends TextView {
    public SpanAwareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Walks spans in getSpans order. It adds a space before a span when the preceding character is
     * not a space, and after it when the following character is not a space, then remeasures. The
     * first successful measure returns the spans that got each kind of space. Spaces from failed
     * attempts stay in place while later spans are tried. Example: for a span over "cd" in
     * "abcdef", neither 'b' nor 'e' is a space, so both spaces are added before the first
     * remeasure.
     */
    private SpanSplitResult findSplittableSpans(SpannableStringBuilder ssb, int widthMeasureSpec, int heightMeasureSpec) {
        int length = ssb.length();
        Object[] spans = ssb.getSpans(0, length, Object.class);
        List<Object> spacedBefore = new ArrayList<Object>(spans.length);
        List<Object> spacedAfter = new ArrayList<Object>(spans.length);
        for (Object obj : spans) {
            int spanStart = ssb.getSpanStart(obj);
            if (isNotSpaceAt(ssb, spanStart - 1)) {
                ssb.insert(spanStart, " ");
                spacedBefore.add(obj);
            }
            // The end is read after any insert because inserting a space can shift the span's
            // offsets.
            int spanEnd = ssb.getSpanEnd(obj);
            if (isNotSpaceAt(ssb, spanEnd)) {
                ssb.insert(spanEnd, " ");
                spacedAfter.add(obj);
            }
            try {
                setTextAndMeasure(ssb, widthMeasureSpec, heightMeasureSpec);
                return SpanSplitResult.success(spacedBefore, spacedAfter);
            } catch (IndexOutOfBoundsException e) {
                // keep the inserted spaces and continue with the next span
            }
        }
        // Reached when every span has been spaced and the last measure still threw, or when the
        // text has no spans at all.
        return SpanSplitResult.failure();
    }

    private void measurePlain(int widthMeasureSpec, int heightMeasureSpec) {
        setTextAndMeasure(getText().toString(), widthMeasureSpec, heightMeasureSpec);
    }

    private void measureFallback(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = getText();
        // Spanned text gets the span-spacing retry on a new builder; anything else can only be
        // retried as a plain string.
        if (text instanceof Spanned) {
            measureSpanned(new SpannableStringBuilder(text), widthMeasureSpec, heightMeasureSpec);
        } else {
            measurePlain(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureSpanned(SpannableStringBuilder spannableStringBuilder, int widthMeasureSpec, int heightMeasureSpec) {
        System.currentTimeMillis();
        SpanSplitResult splitResult = findSplittableSpans(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
        // fits is true only when some measure succeeded; the null lists of a failure are never
        // read because this branch is then skipped.
        if (splitResult.fits) {
            removeInsertedSpaces(widthMeasureSpec, heightMeasureSpec, spannableStringBuilder, splitResult);
        } else {
            // Last resort: the spans are dropped by measuring the text's plain string form.
            measurePlain(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Out-of-range indices count as "not a space", so a span at the very start or end of the text
     * always gets a space on that side.
     */
    private boolean isNotSpaceAt(CharSequence charSequence, int index) {
        return index < 0 || index >= charSequence.length() || charSequence.charAt(index) != ' ';
    }

    /**
     * Trailing spaces are removed first, then leading ones. Each removal is kept only if the
     * remeasure succeeds; otherwise the space goes back at the same index.
     */
    @SuppressLint("WrongCall")
    private void removeInsertedSpaces(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder spannableStringBuilder, SpanSplitResult spanSplitResult) {
        boolean needsReset;
        for (Object span : spanSplitResult.trailingSpans) {
            int spanEnd = spannableStringBuilder.getSpanEnd(span);
            spannableStringBuilder.delete(spanEnd, spanEnd + 1);
            try {
                setTextAndMeasure(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
            } catch (IndexOutOfBoundsException e) {
                spannableStringBuilder.insert(spanEnd, " ");
            }
        }
        // needsReset ends true when the last leading-space removal threw or there were no leading
        // spans, because then the view's latest measure may have been of text that failed. In that
        // case the builder, with its spaces restored, is set and measured once more.
        boolean resetPending = true;
        Iterator it = spanSplitResult.leadingSpans.iterator();
        while (true) {
            if (!it.hasNext()) {
                needsReset = resetPending;
                break;
            }
            int spaceIndex = spannableStringBuilder.getSpanStart(it.next()) - 1;
            spannableStringBuilder.delete(spaceIndex, spaceIndex + 1);
            try {
                setTextAndMeasure(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
                resetPending = false;
            } catch (IndexOutOfBoundsException e) {
                resetPending = true;
                spannableStringBuilder.insert(spaceIndex, " ");
            }
        }
        if (needsReset) {
            setText(spannableStringBuilder);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * WrongCall is suppressed because onMeasure is called directly. super.onMeasure bypasses this
     * class's own catch, so the exception reaches the retry loops that called this method.
     */
    @SuppressLint("WrongCall")
    private void setTextAndMeasure(CharSequence charSequence, int widthMeasureSpec, int heightMeasureSpec) {
        setText(charSequence);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Only IndexOutOfBoundsException triggers the fallback; any other exception propagates
            // unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // The fallback measures within the same onMeasure call, so the view still ends up with
            // measured dimensions unless the plain-text measure also throws.
            measureFallback(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Outcome of findSplittableSpans. leadingSpans got a space before them and trailingSpans a
     * space after; a failure carries null lists.
     */
    private static class SpanSplitResult {
        public final boolean fits;
        public final List<Object> leadingSpans;
        public final List<Object> trailingSpans;

        private SpanSplitResult(boolean fits, List<Object> leadingSpans, List<Object> trailingSpans) {
            this.fits = fits;
            this.leadingSpans = leadingSpans;
            this.trailingSpans = trailingSpans;
        }

        public static SpanSplitResult success(List<Object> leadingSpans, List<Object> trailingSpans) {
            return new SpanSplitResult(true, leadingSpans, trailingSpans);
        }

        public static SpanSplitResult failure() {
            return new SpanSplitResult(false, null, null);
        }
    }
}
