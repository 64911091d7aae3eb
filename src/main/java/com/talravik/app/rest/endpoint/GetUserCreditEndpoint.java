/*
 * POSTs the stored user ID to fetch the user's credit balance and stores the returned total_credit
 * in preferences. It then posts the CreditsEvent given at construction with status UPDATED so
 * listeners can refresh. The context is captured once in the constructor and used for the security
 * string.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

public class GetUserCreditEndpoint extends PostEndpointBase {
    private Context context;
    private CreditsEvent event;

    public GetUserCreditEndpoint(CreditsEvent event){
        this.event = event;
        this.context = TalraVikApp.context();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("user_security", context.getResources().getString(R.string.api_user_security));
        json.addProperty("user_id", Preferences.USER_ID.get());
        return json;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_CREDIT.get();
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void processResponseData(JsonElement data) {
        JsonObject dataObject = data.getAsJsonObject();

        // The balance is stored as the server's string, unchanged. A missing total_credit makes
        // get return null and the call throw before the event is posted.
        Preferences.REMOTE_TOTAL_CREDITS.set(dataObject.get("total_credit").getAsString());

        //send the event so it can be used to update the UI with credits
        TalraVikApp.bus().post(event.changeStatus(CreditsEvent.UPDATED));
    }

    @Override
    protected void processResponseError(JsonObject data) {
        // Errors are only logged; no event is posted, so listeners waiting for UPDATED hear
        // nothing.
        Log.e(this.getClass().getSimpleName(), data.toString());
    }
}
