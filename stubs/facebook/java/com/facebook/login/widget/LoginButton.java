/*
 * Stand-in for the Facebook Android SDK's login button, written for this app from its calls.
 * It is NOT the real Facebook library. A plain Button (usable in a layout as
 * <com.facebook.login.widget.LoginButton>) in com_facebook_blue, labelled log in / log out after
 * the session, also when the session changes through another button. A click signs in through
 * LoginManager (delivering to the callbacks registered here) or, when signed in, signs out. An app
 * listener set with setOnClickListener replaces that action.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private CallbackManager callbackManager;
    private final Runnable tracker = this::showSession;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(context.getColor(com.facebook.R.color.com_facebook_blue));
        setTextColor(Color.WHITE);
        showSession();
        AccessToken.track(tracker);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logIn(callbackManager);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void showSession() {
        setText(AccessToken.getCurrentAccessToken() != null
                ? com.facebook.R.string.com_facebook_loginview_log_out_button
                : com.facebook.R.string.com_facebook_loginview_log_in_button);
    }
}
