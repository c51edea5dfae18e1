// Stand-in for the Facebook SDK's ProfileTracker, which cannot be had or reached here. Once
// started, it is told each change of the current profile (login and log-out).
package com.facebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<WeakReference<ProfileTracker>> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (started) {
            started.add(new WeakReference<>(this));
        }
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> trackers = new ArrayList<>();
        synchronized (started) {
            for (int i = started.size() - 1; i >= 0; i--) {
                ProfileTracker tracker = started.get(i).get();
                if (tracker == null) {
                    started.remove(i);
                } else {
                    trackers.add(0, tracker);
                }
            }
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
