/*
 * POSTs the requested lockscreen state from a ChangeLockscreenEvent. Once the server accepts it,
 * that same state is stored in preferences, and the reply data is not read. A rejected request
 * posts an error NotificationEvent using the event's context.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.ChangeLockscreenEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

public class PostLockscreenEndpoint extends PostEndpointBase {
    private Context context;
    private ChangeLockscreenEvent event;

    public PostLockscreenEndpoint(ChangeLockscreenEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("user_security", context.getResources().getString(R.string.api_user_security)); //TODO: pass this as header
        requestBody.addProperty("user_device_token", Preferences.DEVICE_GCM_TOKEN.get());
        requestBody.addProperty("user_id", Preferences.USER_ID.get());
        requestBody.addProperty("is_lockscreen_active", Integer.valueOf(event.getStatus()));
        return requestBody;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_CHANGE_LOCKSCREEN.get();
    }

    @Override
    protected void processResponseData(JsonElement data) {
        // The local value is written only after success and comes from the request's status, so a
        // failed call leaves the previous state in place.
        Preferences.REMOTE_LOCKSCREEN.set(String.valueOf(event.getStatus()));
    }

    @Override
    protected void processResponseError(JsonObject data) {
        // No message text is set on this notification.
        TalraVikApp.bus().post(new NotificationEvent(this.context, NotificationEvent.ERROR));
    }
}
