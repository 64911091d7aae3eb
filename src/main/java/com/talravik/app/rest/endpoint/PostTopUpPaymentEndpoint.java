/*
 * Pays for a top-up with a card token. The body matches PostTopUpCreditEndpoint's plus
 * "card_token" and goes to the same purchase URL. On success it stores the remaining credit
 * balance in preferences, puts a completion text on the event and posts it again as
 * PURCHASESUCCESS. On error it puts the server's "response_string" on the event and posts it again
 * as PURCHASEFAILED.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

/**
 * Post Top Up Payment Endpoint
 */
public class PostTopUpPaymentEndpoint extends PostEndpointBase {

    private Context context;

    private TopupEvent event;

    public PostTopUpPaymentEndpoint(TopupEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("user",Preferences.COMM_USER.get() );
        jsonObject.addProperty("number", event.getDestination_msisdn());
        jsonObject.addProperty("value", event.getValue());
        jsonObject.addProperty("product", event.getLocal_amount());
        jsonObject.addProperty("skuid", event.getSkuid());
        jsonObject.addProperty("type", event.getType());
        jsonObject.addProperty("card_token", event.getCard_token());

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
        JsonObject responseBody = jsonData.getAsJsonObject();

        // Read as a string and stored unchanged, so the preference holds exactly the text the
        // server sent.
        String remaining_credit = responseBody.get("credits_remain").getAsString();

        Preferences.REMOTE_TOTAL_CREDITS.set(remaining_credit);

        // The error message field also carries the success text, so listeners read one field for
        // the message in both outcomes.
        event.setErrorMessage(context.getResources().getString(R.string.notification_topup_completed));
        TalraVikApp.bus().post(event.changeStatus(TopupEvent.PURCHASESUCCESS));
    }

    /**
     * Process the failure case and notify the user
     *
     * @param jsonData failure response from the server
     */
    @Override
    protected void processResponseError(JsonObject jsonData) {
        // If "response_string" is missing, this throws and the failed status is never posted.
        String error_message = jsonData.get("response_string").getAsString();
        event.setErrorMessage(error_message);
        TalraVikApp.bus().post(event.changeStatus(TopupEvent.PURCHASEFAILED));
    }
}
