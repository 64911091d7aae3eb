/*
 * Stand-in for the Facebook SDK's Graph response, not Facebook's SDK: handed to the request's
 * callback with the object it answered (see FacebookSdk).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
