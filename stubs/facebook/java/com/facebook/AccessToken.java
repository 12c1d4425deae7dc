/*
 * Stand-in for the Facebook Android SDK's access token, written for this app from its calls.
 * It is NOT the real Facebook library. It holds the signed-in user's id and the current session.
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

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
    }
}
