package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.TalravikNumbers;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

/**
 * Reports a purchase to the backend and, for subscription products, stores the number the server
 * assigns.
 */
public class PostPaymentTokenEndpoint extends PostEndpointBase {

    private PaymentEvent event;
    private Context context;

    public PostPaymentTokenEndpoint(PaymentEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    /**
     * Get the request body for the product.
     * This can be either a consumable or subscription
     * Used for posting to the backend,
     * to credit based on a purchase attempt originating from the client.
     *
     * @return request body
     */
    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user", event.getMetaData());
        jsonObject.addProperty("product", event.getProductCode());

        // Free products send the literal token "0", so getToken() is only read for paid products
        // and must be set for them.
        if (event.getProduct().isFree()) {
            jsonObject.addProperty("token", "0");
        } else {
            jsonObject.addProperty("token", event.getToken().getId());
        }

        // Only subscription products send "number"; the response for these same products is
        // expected to return a "number".
        if (event.isSubscriptionProduct()) {
            jsonObject.addProperty("number", event.getSubscriptionProductNumber());
        }


        return jsonObject;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_POST_PAYMENT.get();
    }

    /**
     * Get the context.
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Process the data from the response and publish the event
     *
     * @param jsonData JsonElement
     */
    @Override
    protected void processResponseData(JsonElement jsonData) {
        JsonObject responseBody = jsonData.getAsJsonObject();
        // Any failure here, including a missing "number", is only logged, and then no status event
        // is posted.
        try {
            Log.d("get-payment json data", responseBody.toString());

            if (event.isSubscriptionProduct()) {
                String talravik_number = responseBody.get("number").getAsString();
                TalravikNumbers talravikNumbers = new TalravikNumbers(talravik_number, TalravikNumbers.TALRAVIK_TYPE, TalravikNumbers.DEFAULT_NUMBER);
                talravikNumbers.save();
            }

            // Posted after the number is saved, so listeners can already read it from storage.
            TalraVikApp.bus().post(event.setStatus(PaymentEvent.CONSUMED_SUCCESS));
        } catch (Exception e) {
            Log.e(getLogTag(), "Failed when processing response json data");
        }
    }

    /**
     * Process the failure case and notify the user
     *
     * @param jsonData failure response from the server
     */
    @Override
    protected void processResponseError(JsonObject jsonData) {
        TalraVikApp.bus().post(event.setStatus(PaymentEvent.CONSUMED_FAILURE));

    }
}
