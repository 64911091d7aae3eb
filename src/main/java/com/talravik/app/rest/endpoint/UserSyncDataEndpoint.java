/*
 * Sends the user id, push token and app version to the sync endpoint, then stores the server's
 * comm credentials and referral code in preferences and replaces the user's stored number list.
 * Preferences and the number list are handled by separate steps, each catching its own exceptions,
 * so a failure in one does not stop the other. Errors are only logged.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.TalravikNumbers;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

public class UserSyncDataEndpoint extends PostEndpointBase {

    private Context context;

    /**
     * Uses the application-wide context rather than one passed in, so this endpoint can be built
     * anywhere.
     */
    public UserSyncDataEndpoint(){
        context = TalraVikApp.context();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", Preferences.USER_ID.get());
        json.addProperty("user_device_token", Preferences.DEVICE_GCM_TOKEN.get());
        json.addProperty("version", TalraVikApp.appVersion());

        Log.d(getLogTag(), "Json sent is "+json.toString());
        return json;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_SYNC_DATA.get();
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void processResponseData(JsonElement dataElement) {
        // Throws if the payload is not a JSON object, before any preference or number is changed.
        JsonObject data = dataElement.getAsJsonObject();
        setPreferences(data);

        // A missing "numbers" key becomes null, which createTalravikNumbers treats as nothing to
        // do.
        JsonArray pop_numbers = data.has("numbers") ? data.get("numbers").getAsJsonArray() : null;
        createTalravikNumbers(pop_numbers);

    }

    @Override
    protected void processResponseError(JsonObject result) {
        Log.e(getLogTag(),"error syncing user data");
    }

    /**
     * Keys are set in order, so if a later key is missing the earlier preferences keep their new
     * values and the method returns false.
     */
    private boolean setPreferences(JsonObject data){
        try {
            Preferences.COMM_USER.set(data.get("comm_user").getAsString());
            Preferences.COMM_SECURITY.set(data.get("comm_security").getAsString());

            JsonObject settings = data.get("settings").getAsJsonObject();
            Preferences.USER_REFERRAL.set(settings.get("referral_code").getAsString());
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private boolean createTalravikNumbers(JsonArray array){
        // Returning early on null or empty keeps the existing stored numbers rather than clearing
        // them.
        if(array==null || array.size()==0)
            return false;

        try{
            // All of this user's stored numbers are deleted before inserting, so the list mirrors
            // the server; if an entry fails mid-loop, only the entries before it remain.
            TalravikNumbers.deleteAll(TalravikNumbers.class, "user_id = ?", Preferences.USER_ID.get());
            int size = array.size();
            for(int i=0; i < size; i++){
                JsonObject number = array.get(i).getAsJsonObject();
                String numberStr = number.get("number").getAsString();
                boolean isNative = number.get("is_native").getAsBoolean();
                boolean isDefault = number.get("is_default").getAsBoolean();

                TalravikNumbers pn = TalravikNumbers.newInstance(numberStr, isNative, isDefault);
                pn.save();
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
