/*
 * Stand-in for the Facebook Android SDK's result callback, written for this app from its calls.
 * It is NOT the real Facebook library.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
