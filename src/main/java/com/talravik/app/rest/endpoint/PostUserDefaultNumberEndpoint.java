/*
 * Sets which of the user's numbers is the default for communication. The body carries the user id,
 * a security string from resources and the chosen number. On success, the number returned by the
 * server is saved through PhoneUtils.setDefaultPhoneNumber and a success notification naming it is
 * posted on the app bus. On error, a notification holding the raw response JSON is posted.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.SetDefaultUserNumberEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;
import com.talravik.app.util.PhoneUtils;

/**
 * Set User's Default Communication Number
 */
public class PostUserDefaultNumberEndpoint extends PostEndpointBase {

    /**
     * Context.
     */
    private Context context;

    /**
     * SetDefaultUserNumberEvent Event.
     */
    private SetDefaultUserNumberEvent event;

    /**
     * Constructor
     *
     * @param event Event
     */
    public PostUserDefaultNumberEndpoint(SetDefaultUserNumberEvent event) {
        this.context = event.getContext();
        this.event = event;
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObjectRequestBody = new JsonObject();
        jsonObjectRequestBody.addProperty("user_id", Preferences.USER_ID.get());
        jsonObjectRequestBody.addProperty("user_security", this.getContext().getString(R.string.api_user_security));
        jsonObjectRequestBody.addProperty("number", event.getNumber());

        return jsonObjectRequestBody;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_SET_DEFAULT_NUMBER.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {

        JsonObject data = jsonData.getAsJsonObject();

        // The number from the response, not the one sent, is applied and shown, so the server's
        // answer decides the stored default.
        String number = data.get("number").getAsString();
        PhoneUtils.setDefaultPhoneNumber(number);
        final String alertSetNumberSuccess = event.getContext().getResources().getString(R.string.notification_success_set_number);
        // The message is the success string, a space, then the returned number.
        TalraVikApp.bus().post(new NotificationEvent(event.getContext(), NotificationEvent.SUCCESS).setMessage(alertSetNumberSuccess + " " + number));
    }

    @Override
    protected void processResponseError(JsonObject jsonData) {
        // The whole JSON error body becomes the notification text.
        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.ERROR).setMessage(jsonData.toString()));
    }
}
