// Stand-in for Twitter Kit's session manager, which cannot be had or reached here: it holds the
// active session (set by a successful login).
package com.twitter.sdk.android.core;

public class SessionManager<T extends TwitterSession> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
