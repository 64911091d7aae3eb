/*
 * POSTs a phone number check built from the LoginEvent held since construction plus stored device
 * and user values. It reports the outcome by posting that same event on the app bus. On success
 * the reply's country_id and phone become the default phone number and the event gets status 7. On
 * failure the event's message is set from response_string and it gets status 8.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;
import com.talravik.app.util.PhoneUtils;

public class AuthNumberValidationEndpoint extends PostEndpointBase {

    private LoginEvent loginEvent;
    private Context context;

    public AuthNumberValidationEndpoint(LoginEvent event) {
        this.loginEvent = event;
        this.context = TalraVikApp.context();
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_NUMBER_VALIDATION.get();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("user_security", TalraVikApp.context().getResources().getString(R.string.api_user_security));
        json.addProperty("device_token", Preferences.DEVICE_GCM_TOKEN.get());
        json.addProperty("user_id", Preferences.USER_ID.get());
        json.addProperty("phone_number", loginEvent.getPhoneNumber().getFullNumber());
        json.addProperty("referrer_code", loginEvent.getReferrerCode());

        // The pin key is left out when the event has no confirmation code, so the same request is
        // built with or without one.
        if (loginEvent.getConfirmationCode() != null)
            json.addProperty("pin", loginEvent.getConfirmationCode());
        Log.d("NumberValidation", "Json is built");
        return json;
    }

    @Override
    public void processResponseData(JsonElement data) {
        JsonObject dataObject = data.getAsJsonObject();
        Log.d("NumberValidation", "Response is -------->>>> " + dataObject.toString());

        // No separator is inserted, so country_id "1" and phone "5550100" give "15550100". Both
        // fields must be present and not JSON null, or getAsString throws.
        String phone = dataObject.get("country_id").getAsString() + dataObject.get("phone").getAsString();
        PhoneUtils.setDefaultPhoneNumber(phone);

        TalraVikApp.bus().post(loginEvent.changeStatus(7));
    }

    @Override
    public void processResponseError(JsonObject data) {
        Log.d("number-validation", "number validation fail");

        // The error reply must carry response_string; its text becomes the message on the event
        // posted next.
        loginEvent.setMessage(data.get("response_string").getAsString());

        TalraVikApp.bus().post(loginEvent.changeStatus(8));
    }
}
