// Stand-in for Twitter Kit's account service, which cannot be had or reached here.
// verifyCredentials() answers from the session: the user's id and name, and the email only when
// includeEmail is true. "verified" (Twitter's checked-account badge) is false: nothing here
// vouches for an account. The real service returns a retrofit Call; the stand-in's Call has the
// one method the app uses, enqueue(), which tells the callback on the main thread.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    /** A call whose answer is known; enqueue() delivers it. */
    public static final class Call<T> {
        private final T data;

        Call(T data) {
            this.data = data;
        }

        public void enqueue(final Callback<T> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.success(new Result<>(data));
                }
            });
        }
    }

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        String email = Boolean.TRUE.equals(includeEmail) ? session.getEmail() : null;
        return new Call<>(new User(email, session.getUserId(), session.getUserName(), false));
    }
}
