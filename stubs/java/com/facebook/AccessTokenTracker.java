// Stand-in for the Facebook SDK's AccessTokenTracker, which cannot be had or reached here. Once
// started, it is told each change of the current access token (login and log-out).
package com.facebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<WeakReference<AccessTokenTracker>> started = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (started) {
            started.add(new WeakReference<>(this));
        }
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers = new ArrayList<>();
        synchronized (started) {
            for (int i = started.size() - 1; i >= 0; i--) {
                AccessTokenTracker tracker = started.get(i).get();
                if (tracker == null) {
                    started.remove(i);
                } else {
                    trackers.add(0, tracker);
                }
            }
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
