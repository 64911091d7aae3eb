/*
 * Sends the user's edited profile, built from an UpdateProfileEvent, to the profile-update
 * endpoint. On success it stores the server's returned name, birthday, gender and email in
 * preferences and posts a success notification. On error it posts an error notification. The
 * event's Context is captured at construction and used for resources and notifications.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.UpdateProfileEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

public class UserUpdateProfileEndpoint extends PostEndpointBase {
    private UpdateProfileEvent event;
    private Context context;

    public UserUpdateProfileEndpoint(UpdateProfileEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("comm_user", Preferences.COMM_USER.get());
        // The security value comes from a string resource, so the Context must be alive while the
        // body is built.
        json.addProperty("user_security", context.getResources().getString(R.string.api_user_security));
        json.addProperty("device_id", Preferences.DEVICE_GCM_TOKEN.get());
        json.addProperty("name", event.getName());
        json.addProperty("birthday", event.getBirthday());
        json.addProperty("gender", event.getGender());
        json.addProperty("email", event.getEmail());
        return json;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_PROFILE_UPDATE.get();
    }

    @Override
    protected void processResponseData(JsonElement data) {
        // Preferences are written before the notification is posted; a missing field throws
        // partway, leaving earlier preferences changed and no success notification posted.
        JsonObject dataObject = data.getAsJsonObject();

        Preferences.USER_NAME.set(dataObject.get("first_name").getAsString());
        Preferences.USER_BIRTHDAY.set(dataObject.get("date_of_birth").getAsString());
        Preferences.USER_GENDER.set(dataObject.get("gender").getAsString());
        Preferences.USER_EMAIL.set(dataObject.get("email").getAsString());

        // The message text is resolved from resources now, while the title is passed as a resource
        // id.
        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.SUCCESS)
                .setTitleId(R.string.success)
                .setMessage(context.getString(R.string.profile_change_success_msg)));
    }

    @Override
    protected void processResponseError(JsonObject result) {
        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.ERROR)
                .setTitleId(R.string.error)
                .setMessage(context.getString(R.string.profile_change_error_msg)));
    }
}
