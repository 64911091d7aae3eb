/*
 * Stand-in for the Facebook SDK's Graph request, not Facebook's SDK: only the "me" request, which
 * answers from the profile signed in on this device (see FacebookSdk).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers later, on the main thread.
     */
    public void executeAsync() {
        final JSONObject me = select(FacebookSdk.me(accessToken), parameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    /**
     * Keeps only the fields asked for, as the Graph API answers.
     */
    private static JSONObject select(JSONObject me, String fields) {
        if (me == null || fields == null) {
            return me;
        }
        String wanted = "," + fields.replace(" ", "") + ",";
        Iterator<String> keys = me.keys();
        while (keys.hasNext()) {
            if (!wanted.contains("," + keys.next() + ",")) {
                keys.remove();
            }
        }
        return me;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
