/*
 * POSTs a signup request built entirely from stored preferences, then copies the user profile
 * returned by the server back into preferences. Success ends with a new LoginEvent at status 3 on
 * the app bus. Failure posts a new LoginEvent at status 8 without reading the reply.
 */
package com.talravik.app.rest.endpoint;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;
import com.talravik.app.util.PhoneUtils;

import java.util.UUID;

public class AuthSignupEndpoint extends PostEndpointBase {

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("user_security", TalraVikApp.context().getResources().getString(R.string.api_user_security));
        // Each call sends a new random UUID as the password, and that value is not stored anywhere
        // here.
        json.addProperty("password", UUID.randomUUID().toString());
        json.addProperty("version", TalraVikApp.appVersion());
        json.addProperty("user_device_token", Preferences.DEVICE_GCM_TOKEN.get());
        json.addProperty("email", Preferences.USER_EMAIL.get());
        json.addProperty("gender", Preferences.USER_GENDER.get());
        json.addProperty("user_id", Preferences.USER_ID.get());
        json.addProperty("first_name",  Preferences.USER_NAME.get());
        json.addProperty("date_of_birth",  Preferences.USER_BIRTHDAY.get());
        json.addProperty("phone",  Preferences.USER_PHONE_DEFAULT_NUMBER.get());
        json.addProperty("fb_token",  Preferences.USER_FACEBOOK_TOKEN.get());
        json.addProperty("fb_user_id",  Preferences.USER_FACEBOOK_ID.get());
        json.addProperty("country_id",  Preferences.USER_PHONE_DEFAULT_COUNTRY_PREFIX.get());
        json.addProperty("referrer_code",  Preferences.USER_REFERRER.get());
        json.addProperty("state_id", "");
        Log.d(getLogTag(), "Json sent");
        return json;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_SIGNUP.get();
    }

    @Override
    public void processResponseData(JsonElement data) {
        JsonObject dataObject = data.getAsJsonObject();
        Log.d(getLogTag(), "Json received");

        // Each of these fields must exist with a non-null value. A missing key makes get return
        // null, and getAsString on JSON null throws. Either way the method stops before the later
        // preferences are written or the event is posted.
        Preferences.USER_ID.set(dataObject.get("user_id").getAsString());
        Preferences.USER_NAME.set(dataObject.get("first_name").getAsString() );
        Preferences.USER_EMAIL.set(dataObject.get("email").getAsString());
        Preferences.USER_BIRTHDAY.set(dataObject.get("date_of_birth").getAsString());
        Preferences.USER_GENDER.set(dataObject.get("gender").getAsString());
        Preferences.USER_COUNTRY_ISO.set(dataObject.get("country_code").getAsString());
        Preferences.USER_REFERRAL.set(dataObject.get("referral_code").getAsString());
        Preferences.COMM_USER.set(dataObject.get("comm_user").getAsString());
        Preferences.COMM_SECURITY.set(dataObject.get("comm_security").getAsString());
        Preferences.REMOTE_LOCKSCREEN.set(dataObject.get("is_lockscreen_active").getAsString());
        Preferences.USER_ACTIVE.set(dataObject.get("is_active").getAsString());

        JsonElement remotePrefixElem = dataObject.get("country_id");
        JsonElement remotePhoneElem = dataObject.get("phone");

        // Unlike the fields above, country_id and phone may be JSON null, in which case the
        // default number is left as it was. Both keys must still be present, since a missing key
        // returns null and isJsonNull would then throw.
        if (!remotePrefixElem.isJsonNull() && !remotePhoneElem.isJsonNull()) {
            String phone =  remotePrefixElem.getAsString() + remotePhoneElem.getAsString();
            PhoneUtils.setDefaultPhoneNumber(phone);
        }

        // A new event is created here because this endpoint holds no LoginEvent of its own.
        TalraVikApp.bus().post(new LoginEvent().changeStatus(3));
    }

    @Override
    public void processResponseError(JsonObject data) {
        Log.d(getLogTag(), "signup fail");
        // The reply body is ignored, so listeners get status 8 with no message text.
        LoginEvent event = new LoginEvent();
        TalraVikApp.bus().post(event.changeStatus(8));
    }
}
