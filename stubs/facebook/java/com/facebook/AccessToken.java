/*
 * Stand-in for the Facebook Android SDK's access token, written for this app from its calls.
 * It is NOT the real Facebook library. It holds the signed-in user's id and the current session,
 * and tells the trackers (the SDK's AccessTokenTracker) of each change of the session.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AccessToken {

    private static AccessToken current;
    /** Held weakly: a tracker lasts as long as its owner keeps it. */
    private static final Set<Runnable> TRACKERS = Collections.newSetFromMap(new WeakHashMap<Runnable, Boolean>());

    private final String userId;

    /** Stand-in wiring: made by LoginManager from the configured account. */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** Stand-in wiring: the session's token, or null when signed out. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Stand-in wiring: set by LoginManager on sign-in, cleared (null) by logOut(). */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        for (Runnable tracker : new ArrayList<>(TRACKERS)) {
            tracker.run();
        }
    }

    /** Stand-in wiring: runs the tracker on each later change of the session. */
    public static void track(Runnable tracker) {
        TRACKERS.add(tracker);
    }
}
