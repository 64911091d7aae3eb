/*
 * Posts a top-up purchase with the comm user and the number, value, local amount, sku id and type
 * from the TopupEvent. It uses the same configured URL as PostTopUpPaymentEndpoint, but sends no
 * card token. The outcome is reported by changing the status of that same event to PURCHASESUCCESS
 * or PURCHASEFAILED and posting it again on the app bus.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

/**
 * Post Top Up Credit Endpoint
 */
public class PostTopUpCreditEndpoint extends PostEndpointBase {

    private Context context;


    private TopupEvent event;

    public PostTopUpCreditEndpoint(TopupEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user", Preferences.COMM_USER.get() );
        jsonObject.addProperty("number", event.getDestination_msisdn());
        jsonObject.addProperty("value", event.getValue());
        // The "product" field carries the event's local amount, not a product code.
        jsonObject.addProperty("product", event.getLocal_amount());
        jsonObject.addProperty("skuid", event.getSkuid());
        jsonObject.addProperty("type", event.getType());

        return jsonObject;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_TOPUP_PURCHASE.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {
        // The result is unused, but the call throws if the data is not a JSON object; in that case
        // the success status is never posted.
        jsonData.getAsJsonObject();

        TalraVikApp.bus().post(event.changeStatus(TopupEvent.PURCHASESUCCESS));
    }

    /**
     * Process the failure case and notify the user
     *
     * @param jsonData failure response from the server
     */
    @Override
    protected void processResponseError(JsonObject jsonData) {
        // The server's error body is ignored, so listeners see only the failed status.
        TalraVikApp.bus().post(event.changeStatus(TopupEvent.PURCHASEFAILED));
    }
}
