// Stand-in for the Twitter Kit entry point, which cannot be had or reached here. It keeps the
// configuration the app initialises it with; the login stand-in (TwitterAuthClient) requires it,
// as the real kit does.
package com.twitter.sdk.android.core;

public final class Twitter {

    private static TwitterConfig config;

    private Twitter() {
    }

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }
}
