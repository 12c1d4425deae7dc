/*
 * Stand-in for the Facebook Android SDK, written for this app from its calls.
 * It is NOT the real Facebook library: it talks to no server. The signed-in account comes from
 * the system property fantascore.facebook.account = "<facebookId>" or "<facebookId>:<name>";
 * without it, sign-in is cancelled.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** The setting naming the signed-in Facebook account: "<facebookId>" or "<facebookId>:<name>". */
    public static final String ACCOUNT_PROPERTY = "fantascore.facebook.account";

    private FacebookSdk() {
    }

    /** Called by the app before any other use; the stand-in needs no set-up. */
    public static void sdkInitialize(Context applicationContext) {
    }

    /**
     * Stand-in wiring (not an app call): the configured account as {id, name}, or null when the
     * setting is unset or has no id. Without a name part, the name is the id.
     */
    public static String[] configuredAccount() {
        String value = System.getProperty(ACCOUNT_PROPERTY, "").trim();
        String[] parts = value.split(":", 2);
        String id = parts[0].trim();
        if (id.isEmpty()) {
            return null;
        }
        String name = parts.length > 1 ? parts[1].trim() : "";
        return new String[] {id, name.isEmpty() ? id : name};
    }
}
