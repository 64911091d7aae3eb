/*
 * Base class for REST endpoints: each subclass names its URL and HTTP method. processResponse
 * splits a parsed JSON reply on its error_code field. When that field is "0", the result element
 * goes to processResponseData; any other value sends the whole reply to processResponseError.
 */
package com.talravik.app.rest;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class EndpointBase {

    public abstract String getEndpoint();

    public abstract String getMethodType();

    public void processResponse(JsonObject result) {
        Log.d(getLogTag(), "response received");
        JsonElement status = result.get("error_code");
        // The reply must carry error_code. The check is a string match, so both an integer 0 and
        // the string "0" count as success.
        if (status.getAsString().equalsIgnoreCase("0")) {
            Log.d(getLogTag() + " response", "no errors");

            JsonElement data = result.get("result");
            Log.d(getLogTag() + " json data", data.isJsonArray() ? "array" : "object");
            processResponseData(data);
        } else {
            Log.d(getLogTag(), " fail");
            processResponseError(result);
        }
    }

    public final String getLogTag() {
        return this.getClass().getSimpleName();
    }

    protected abstract void processResponseData(JsonElement data);

    protected abstract void processResponseError(JsonObject data);
}
