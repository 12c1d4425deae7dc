/*
 * Stand-in for the Facebook Android SDK's login manager, written for this app from its calls.
 * It is NOT the real Facebook library. Sign-in answers from the system property
 * fantascore.facebook.account ("<facebookId>" or "<facebookId>:<name>"): set, it signs that
 * account in and reports success; unset, it reports a cancelled sign-in.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager != null && callback != null) {
            callbackManager.register(callback);
        }
    }

    /** Ends the session: afterwards no account is signed in. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Stand-in wiring, run by LoginButton's click: signs in the configured account (or nobody)
     * and posts the outcome to the callbacks registered with callbackManager.
     */
    public void logIn(CallbackManager callbackManager) {
        String[] account = FacebookSdk.configuredAccount();
        LoginResult result = null;
        if (account != null) {
            AccessToken token = new AccessToken(account[0]);
            AccessToken.setCurrentAccessToken(token);
            result = new LoginResult(token);
        }
        if (callbackManager != null) {
            callbackManager.deliver(result);
        }
    }
}
