// Stand-in for Twitter Kit's login client, which cannot be had or reached here. authorize()
// starts the login screen for a result (request code TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE)
// and keeps the callback as the pending login. Whoever answers that intent (a test, in the
// system's place) plays the login screen: RESULT_OK with the account in the extras EXTRA_EMAIL
// (needed), EXTRA_SCREEN_NAME and EXTRA_USER_ID (optional: the name defaults to the email's local
// part, the id to a number derived from the email), or any other code for a failed login. The app
// hands the result to onActivityResult(): the account becomes the active session and the callback
// is told success with it; a cancelled login, or one without an email, fails. cancelAuthorize()
// drops the pending login. Nothing is fixed: the app's own social_login request then carries it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class TwitterAuthClient {

    public static final String LOGIN_ACTIVITY = "com.twitter.sdk.android.core.identity.OAuthActivity";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_USER_ID = "user_id";

    private final TwitterCore twitterCore;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        synchronized (this) {
            pending = callback;
        }
        activity.startActivityForResult(new Intent().setClassName(activity, LOGIN_ACTIVITY),
                TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public synchronized void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback;
        synchronized (this) {
            if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
                return;
            }
            callback = pending;
            pending = null;
        }
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (resultCode != Activity.RESULT_OK || email == null || email.trim().isEmpty()) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        email = email.trim();
        long userId = data.getLongExtra(EXTRA_USER_ID, 0L);
        if (userId == 0L) {
            UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            userId = uuid.getMostSignificantBits() & Long.MAX_VALUE;
        }
        String screenName = data.getStringExtra(EXTRA_SCREEN_NAME);
        if (screenName == null || screenName.trim().isEmpty()) {
            screenName = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
        TwitterSession session = new TwitterSession(userId, screenName, email);
        twitterCore.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
