/*
 * Stand-in for the Facebook Android SDK's sign-in result, written for this app from its calls.
 * It is NOT the real Facebook library.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
