// Stand-in for Twitter Kit's app credentials, which cannot be had or reached here: the consumer
// key and secret the app is registered with, and the request code of a login.
package com.twitter.sdk.android.core;

public final class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
