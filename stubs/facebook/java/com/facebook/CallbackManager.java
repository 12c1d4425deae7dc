/*
 * Stand-in for the Facebook Android SDK's callback manager, written for this app from its calls.
 * It is NOT the real Facebook library. It keeps the sign-in callbacks registered with it and
 * hands them the outcome on the main looper.
 */
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {

    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** The stand-in signs in without another activity, so no result is ever pending here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Stand-in wiring: called by LoginManager.registerCallback. */
    public void register(FacebookCallback<LoginResult> callback) {
        callbacks.add(callback);
    }

    /** Stand-in wiring: posts onSuccess(result) to every callback, or onCancel() when result is null. */
    public void deliver(final LoginResult result) {
        final List<FacebookCallback<LoginResult>> targets = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<LoginResult> callback : targets) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onCancel();
                    }
                }
            }
        });
    }
}
