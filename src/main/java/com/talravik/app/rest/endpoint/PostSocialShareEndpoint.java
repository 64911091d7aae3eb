/*
 * Reports a share on a social network to the backend, sending the network name and the user id. It
 * tells the user the outcome through a NotificationEvent on the app bus: a success text on
 * success, or the server's "response_string" on failure.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.SocialShareEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

/**
 * Post Social Share Endpoint
 */
public class PostSocialShareEndpoint extends PostEndpointBase {

    private Context context;


    private SocialShareEvent event;

    public PostSocialShareEndpoint(SocialShareEvent event) {
        this.context = event.getContext();
        this.event = event;

    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("network", event.getNetwork());
        jsonObject.addProperty("user_id", Preferences.USER_ID.get());

        return jsonObject;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_SOCIAL_SHARE.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {
        // The success message is built as "<share text> 10 <credits text>", with the amount 10
        // fixed in code rather than read from the response.
        String context_top_up_completed = this.context.getString(R.string.share_on_face_success);
        String success_for = this.context.getString(R.string.credits);

        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.SUCCESS).setMessage(context_top_up_completed+" 10 "+ success_for));

    }

    /**
     * Process the failure case and notify the user
     *
     * @param jsonData failure response from the server
     */
    @Override
    protected void processResponseError(JsonObject jsonData) {

        // jsonData is already a JsonObject, so this returns the same object.
        JsonObject jo = jsonData.getAsJsonObject();
        // Throws if the error response has no "response_string", in which case no notification is
        // posted.
        String responseString = jo.get("response_string").getAsString();

        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.ERROR).setMessage(responseString));
    }
}
