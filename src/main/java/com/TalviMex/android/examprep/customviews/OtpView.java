package com.TalviMex.android.examprep.customviews;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Number field for a verification code. When the code reaches its full length the listener gets
 * onOtpComplete with it. The listener is the hosting activity when it implements OtpListener,
 * until setCustomInterface sets another.
 */
public class OtpView extends AppCompatEditText {

    public interface OtpListener {
        void onOtpComplete(String otp);
    }

    private static final int OTP_LENGTH = 4;

    private OtpListener listener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        // The activity may reach the view wrapped, e.g. in a ContextThemeWrapper.
        while (context instanceof ContextWrapper && !(context instanceof OtpListener)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof OtpListener) {
            listener = (OtpListener) context;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == OTP_LENGTH && listener != null) {
                    listener.onOtpComplete(s.toString());
                }
            }
        });
    }

    public void setCustomInterface(OtpListener listener) {
        this.listener = listener;
    }

    public void clear() {
        setText("");
    }
}
