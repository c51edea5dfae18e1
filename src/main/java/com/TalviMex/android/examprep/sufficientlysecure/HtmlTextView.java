package com.TalviMex.android.examprep.sufficientlysecure;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.xml.sax.XMLReader;

/**
 * TextView that shows HTML with clickable links. A touch is consumed only when it lands on a
 * link (ClickableLinkMovementMethod sets linkHit), so taps elsewhere reach the parent, e.g. a list
 * row.
 */
public class HtmlTextView extends SpanAwareTextView {

    boolean linkHit;

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the HTML, with tagHandler taking the tags Html does not know. Null shows nothing. The
     * three-argument fromHtml is the legacy mode, available on every supported API level.
     */
    @SuppressWarnings("deprecation")
    public void setHtml(String html, Html.TagHandler tagHandler) {
        if (html == null) {
            html = "";
        }
        setText(Html.fromHtml(html, null, tagHandler));
        setMovementMethod(ClickableLinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        super.onTouchEvent(event);
        return linkHit;
    }

    /**
     * Handles the tags that Html leaves out: code (monospace) and center (centred paragraph).
     */
    public static class HtmlTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("code")) {
                mark(opening, output, new TypefaceSpan("monospace"));
            } else if (tag.equalsIgnoreCase("center")) {
                mark(opening, output, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            }
        }

        /**
         * An opening tag leaves a zero-length marker span of the style's class; the closing tag
         * replaces the last open one with the style over the text in between.
         */
        private void mark(boolean opening, Editable output, Object style) {
            int length = output.length();
            if (opening) {
                output.setSpan(style, length, length, Spannable.SPAN_MARK_MARK);
                return;
            }
            Object[] spans = output.getSpans(0, length, style.getClass());
            for (int i = spans.length - 1; i >= 0; i--) {
                if (output.getSpanFlags(spans[i]) == Spannable.SPAN_MARK_MARK) {
                    int start = output.getSpanStart(spans[i]);
                    output.removeSpan(spans[i]);
                    if (start != length) {
                        output.setSpan(style, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    return;
                }
            }
        }
    }
}
