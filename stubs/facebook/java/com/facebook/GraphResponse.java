/*
 * Stand-in for the Facebook Android SDK's Graph API response, written for this app from its calls.
 * It is NOT the real Facebook library. The app only receives it; it carries the answered object.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "GraphResponse" + object;
    }
}
