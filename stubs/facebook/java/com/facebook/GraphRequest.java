/*
 * Stand-in for the Facebook Android SDK's Graph API request, written for this app from its calls.
 * It is NOT the real Facebook library and makes no network call: a "me" request is answered from
 * the configured account (system property fantascore.facebook.account), on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = answer();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    /**
     * The requested "fields" (default "id,name") of the token's user. The name is known only
     * while the setting still names that user; unknown fields are left out.
     */
    private JSONObject answer() {
        JSONObject me = new JSONObject();
        String userId = token != null ? token.getUserId() : null;
        String[] account = FacebookSdk.configuredAccount();
        String name = account != null && account[0].equals(userId) ? account[1] : null;
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id") && userId != null) {
                    me.put("id", userId);
                } else if (field.equals("name") && name != null) {
                    me.put("name", name);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
