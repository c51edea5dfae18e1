package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.TalviMex.android.examprep.util.AppUtils;

/**
 * TextView that takes one of the app's asset fonts by FontType. The four setters do the same:
 * load the font through AppUtils.loadTypeface and apply it with the given style (Typeface.NORMAL,
 * BOLD ...).
 */
public class CustomTextviews extends AppCompatTextView {

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(AppUtils.FontType fontType, int style) {
        setTypeface(AppUtils.loadTypeface(getContext(), fontType), style);
    }

    public void setCustomFont(AppUtils.FontType fontType, int style) {
        setFont(fontType, style);
    }

    public void setFontType(AppUtils.FontType fontType, int style) {
        setFont(fontType, style);
    }

    public void applyFont(AppUtils.FontType fontType, int style) {
        setFont(fontType, style);
    }
}
