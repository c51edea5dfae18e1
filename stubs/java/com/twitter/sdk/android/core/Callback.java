// Stand-in for Twitter Kit's callback, which cannot be had or reached here: told the result of a
// login or an API call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
