/*
 * Checks a destination phone number before a top-up by sending the comm user and the msisdn. On
 * success it copies the destination currency, country, country id, msisdn and operator logo from
 * the response onto the same TopupEvent, keeps the raw JSON, and posts the event again with status
 * SUCCESS. An error response posts it again with status FAILED.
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
 * Post Top Up Number Check Endpoint
 */
public class PostTopUpNumberCheckEndpoint extends PostEndpointBase {

    private Context context;


    private TopupEvent event;

    public PostTopUpNumberCheckEndpoint(TopupEvent event) {
        this.event = event;
        this.context = event.getContext();

    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user",Preferences.COMM_USER.get());
        jsonObject.addProperty("msisdn", event.getDestination_msisdn() );

        return jsonObject;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_TOPUP_CHECK.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {
        JsonObject responseBody = jsonData.getAsJsonObject();

        // Each of these five fields must be present. A missing one throws here before any setter
        // runs, so the event is neither changed nor posted.
        String destination_cur = responseBody.get("destination_currency").getAsString();
        String country = responseBody.get("country").getAsString();
        String country_id = responseBody.get("country_id").getAsString();
        String msisdn = responseBody.get("destination_msisdn").getAsString();
        String operator_logo = responseBody.get("operator_logo").getAsString();

        event.setLocal_currency(destination_cur);
        event.setCountry(country);
        event.setCountry_id(country_id);
        // Replaces the number the event was created with by the form the server returned.
        event.setDestination_msisdn(msisdn);
        event.setOperator_logo(operator_logo);
        // The full response text is kept on the event for consumers that need fields not copied
        // above.
        event.setJson(jsonData.toString());

        TalraVikApp.bus().post(event.changeStatus(TopupEvent.SUCCESS));
    }

    /**
     * Process the failure case and notify the user
     *
     * @param jsonData failure response from the server
     */
    @Override
    protected void processResponseError(JsonObject jsonData) {
        TalraVikApp.bus().post(event.changeStatus(TopupEvent.FAILED));
    }
}
