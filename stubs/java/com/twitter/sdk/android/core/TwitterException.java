// Stand-in for Twitter Kit's exception type, which cannot be had or reached here.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
