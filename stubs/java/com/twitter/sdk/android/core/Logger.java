// Stand-in for Twitter Kit's logger type, which cannot be had or reached here.
package com.twitter.sdk.android.core;

public interface Logger {

    void log(int priority, String tag, String message);
}
