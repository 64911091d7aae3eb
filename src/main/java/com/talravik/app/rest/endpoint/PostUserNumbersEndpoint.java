/*
 * Fetches the user's phone numbers by sending the comm user and a security string from resources.
 * On success, the "numbers" array is turned into PhoneNumber objects, each taking its msisdn from
 * "number" and its type from "type". A new UserNumbersEvent carrying that list is then posted on
 * the app bus. On error, a notification with the raw response is posted.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.PhoneNumber;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.UserNumbersEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Get the User's Talravik Numbers
 */
public class PostUserNumbersEndpoint extends PostEndpointBase {

    /**
     * Context.
     */
    private Context context;

    /**
     * UserNumbers Event.
     */
    private UserNumbersEvent event;

    /**
     * Constructor
     *
     * @param event Event
     */
    public PostUserNumbersEndpoint(UserNumbersEvent event) {
        // The incoming event supplies only the context; the result goes out in a separate event
        // built in processResponseData.
        this.context = event.getContext();
        this.event = event;
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObjectRequestBody = new JsonObject();
        jsonObjectRequestBody.addProperty("comm_user", Preferences.COMM_USER.get());
        jsonObjectRequestBody.addProperty("user_security", this.getContext().getString(R.string.api_user_security));

        return jsonObjectRequestBody;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_GET_NUMBERS.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {

        JsonObject data = jsonData.getAsJsonObject();
        // Throws if "numbers" is absent or not an array, in which case no event is posted.
        JsonArray numbers = data.get("numbers").getAsJsonArray();

        // An empty list is still posted, so listeners can show that the user has no numbers.
        TalraVikApp.bus().post(new UserNumbersEvent(this.createNumbers(numbers)));
    }

    /**
     * Build the number list from the response
     *
     * @param jsonArray Numbers
     */
    private List<PhoneNumber> createNumbers(JsonArray jsonArray) {
        ArrayList<PhoneNumber> numbers = new ArrayList<>(0);

        if (jsonArray.size() != 0) {
            // Each array element becomes one PhoneNumber, kept in array order.
            for (JsonElement object : jsonArray) {
                JsonObject json = object.getAsJsonObject();

                PhoneNumber number = PhoneNumber.create();
                number.setMsisdn(json.get("number").getAsString());
                // Every element needs both "number" and "type"; a missing field throws and the
                // whole list is discarded.
                number.setType(json.get("type").getAsString());

                numbers.add(number);
            }

        }

        return numbers;
    }

    @Override
    protected void processResponseError(JsonObject jsonData) {
        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.ERROR).setMessage(jsonData.toString()));
    }
}
