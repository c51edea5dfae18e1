// Stand-in for Twitter Kit's core, which cannot be had or reached here: the session manager and
// the API client of the active session.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            if (!Twitter.isInitialized()) {
                throw new IllegalStateException("Must initialize Twitter before using getInstance()");
            }
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** The API client of the active session; there must be one, as in the real kit. */
    public TwitterApiClient getApiClient() {
        TwitterSession session = sessionManager.getActiveSession();
        if (session == null) {
            throw new IllegalStateException("Must have valid session. Did you authenticate with Twitter?");
        }
        return new TwitterApiClient(session);
    }
}
