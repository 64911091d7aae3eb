package com.talravik.app.rest;

import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.preferences.Preferences;

import java.util.List;
import java.util.Map;

public class RestApiCaller {

    public static String HTTP_POST = "POST";
    public static String HTTP_GET = "GET";


    /**
     * Transform a endpoint with POST Request in async request the server and set the callback to the result
     *
     * @param endpoint with the acutals argument for the API call
     */
    public static void post(final PostEndpointBase endpoint) {
        // While LOCAL_DISCONNECTED is set, no request is made and the endpoint's callbacks never
        // run; the user gets an api_no_internet notification instead.
        if (!Preferences.LOCAL_DISCONNECTED.getBoolean()) {
            sendData(endpoint, endpoint.getMethodType());
        } else {
            Log.d("NETWORK_CONN", "No network available to call API method");
            TalraVikApp.bus().post(new NotificationEvent(TalraVikApp.context(), NotificationEvent.ERROR).setMessage(TalraVikApp.context().getString(R.string.api_no_internet)));
        }
    }

    /**
     * Transform a endpoint with GET Request in async request the server and set the callback to the result
     *
     * @param endpoint with the acutals argument for the API call
     */
    public static void get(final GetEndpointBase endpoint) {
        // Same offline rule as post(): only a notification is posted and no endpoint callback
        // runs.
        if (!Preferences.LOCAL_DISCONNECTED.getBoolean()) {
            sendData(endpoint, endpoint.getMethodType());
        } else {
            //TODO: move to static strings
            Log.d("API_NO_NET", "No network available to call API method");
            TalraVikApp.bus().post(new NotificationEvent(TalraVikApp.context(), NotificationEvent.ERROR).setMessage(TalraVikApp.context().getString(R.string.api_no_internet)));
        }
    }

    //Post callback implementation
    private static void sendData(final PostEndpointBase endpoint, String methodType) {
        // Picked by the static type of the endpoint, so a PostEndpointBase always sends its body
        // as JSON.
        Builders.Any.B request = Ion.with(TalraVikApp.context()).load(methodType, endpoint.getEndpoint());
        setCallback(addJSONObjectData(request, endpoint.getRequestBody()), endpoint);
    }

    //Get callback implementation
    private static void sendData(final GetEndpointBase endpoint, String methodType) {
        // The GET parameters go through setBodyParameters, not into the URL; any query string has
        // to come from getEndpoint.
        Builders.Any.B request = Ion.with(TalraVikApp.context()).load(methodType, endpoint.getEndpoint());
        ResponseFuture<JsonObject> response = addBodyParamData(request, endpoint.getRequestParameters());
        setCallback(response, endpoint);
    }

    private static ResponseFuture<JsonObject> addJSONObjectData(Builders.Any.B request, JsonObject bodyObject) {
        Builders.Any.F builder = request.setJsonObjectBody(bodyObject);
        return builder.asJsonObject();
    }

    private static ResponseFuture<JsonObject> addBodyParamData(Builders.Any.B request, Map<String, List<String>> bodyParams) {
        Builders.Any.U builder = request.setBodyParameters(bodyParams);
        return builder.asJsonObject();
    }

    /**
     * get() blocks the calling thread until the request completes, so post() and get() return only
     * after the response has been handled.
     */
    private static void setCallback(ResponseFuture<JsonObject> result, final EndpointBase endpoint) {
        try {
            result.setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    // do stuff with the result or error
                    if (e != null) {
                        // Even when e is set, processResponse is still called with whatever result
                        // Ion delivered.
                        Log.e("api-call", e.getMessage(), e);
                    }

                    // Anything the endpoint throws while parsing is caught and logged here, so it
                    // does not propagate into Ion.
                    try {
                        endpoint.processResponse(result);
                    } catch (Throwable t) {
                        Log.e("api-call", "error calling " + endpoint.getEndpoint(), t);
                    }
                }
            }).get();
        } catch (Exception ioEx) {
            // Errors from waiting on the future are only logged; the endpoint gets no further
            // callback.
            Log.e("rest-api-caller", ioEx.getMessage(), ioEx);
        }
    }
}
