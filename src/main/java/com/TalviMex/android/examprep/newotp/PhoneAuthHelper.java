package com.TalviMex.android.examprep.newotp;

import android.app.Activity;

import com.TalviMex.android.examprep.network.ConnectivityChecker;
import com.TalviMex.android.examprep.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Checks a mobile number through Firebase phone auth. Every outcome reaches the listener with the
 * ISD code and number it was for. On success the message is the signed-in user's uid; otherwise
 * it is "onCodeSent", "onVerificationFailed", "failure" (the verified credential was refused) or
 * "connection" (no network, nothing sent).
 */
public class PhoneAuthHelper {
    private final Activity activity;
    private final PhoneVerificationListener listener;
    private String isdCode = "", mobile = "";
    // Token of the last code sent, so a resend goes to the same number without a new check
    private PhoneAuthProvider.ForceResendingToken resendToken;

    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            signIn(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            AppUtils.logMessage(AppUtils.LogLevel.e, "PhoneAuthHelper ", "onVerificationFailed " + e);
            listener.onPhoneVerificationResult(false, "onVerificationFailed", isdCode, mobile);
        }

        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            resendToken = token;
            listener.onPhoneVerificationResult(false, "onCodeSent", isdCode, mobile);
        }
    };

    public PhoneAuthHelper(Activity activity, PhoneVerificationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void sendCode(String isdCode, String mobile) {
        verifyNumber(isdCode, mobile, null);
    }

    public void resendCode(String isdCode, String mobile) {
        verifyNumber(isdCode, mobile, resendToken);
    }

    private void verifyNumber(String isdCode, String mobile, PhoneAuthProvider.ForceResendingToken token) {
        this.isdCode = isdCode;
        this.mobile = mobile;
        if (!ConnectivityChecker.getInstance(activity).isNetworkAvailable()) {
            listener.onPhoneVerificationResult(false, "connection", isdCode, mobile);
            return;
        }
        // A null token sends a fresh code.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(isdCode + mobile, 60, TimeUnit.SECONDS, activity, callbacks, token);
    }

    private void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    listener.onPhoneVerificationResult(true, task.getResult().getUser().getUid(), isdCode, mobile);
                } else {
                    listener.onPhoneVerificationResult(false, "failure", isdCode, mobile);
                }
            }
        });
    }

    public interface PhoneVerificationListener {
        void onPhoneVerificationResult(Boolean isSuccess, String message, String isdCode, String mobile);
    }
}
