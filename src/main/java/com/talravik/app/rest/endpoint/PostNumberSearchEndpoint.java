/*
 * Runs a number search. The request body carries the country, pattern and feature string from a
 * BuyNumberSearchEvent, and the URL comes from a stored preference. processResponse chooses the
 * path by the response's "count" field. A positive count sends the "numbers" element to
 * processResponseData, which parses it with Gson into PhoneNumber objects, stores them on the same
 * event, marks it successful and posts it on the app bus. A count of zero or less goes to
 * processResponseError, which posts an error NotificationEvent holding the whole raw response.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.PhoneNumber;
import com.talravik.app.events.BuyNumberSearchEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Post the Number Search to the webservice.
 *
 */
public class PostNumberSearchEndpoint extends PostEndpointBase {

    /**
     * Context
     */
    private Context context;

    /**
     * BuyNumberSearch Event.
     */
    private BuyNumberSearchEvent event;

    /**
     * Constructor
     *
     * @param event Event
     */
    public PostNumberSearchEndpoint(BuyNumberSearchEvent event) {
        // The context is taken from the event once and reused later by processResponseError for
        // the error notification.
        this.context = event.getContext();
        this.event = event;
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObjectRequestBody = new JsonObject();
        jsonObjectRequestBody.addProperty("country", event.getCountry());
        jsonObjectRequestBody.addProperty("pattern", event.getPattern());
        jsonObjectRequestBody.addProperty("features", event.getFeatureString());
        return jsonObjectRequestBody;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_NUMBER_SEARCH.get();
    }

    @Override
    public void processResponse(JsonObject json_response) {
        Log.d(getLogTag(), json_response.toString());

        // A count of zero is treated as a failure, so an empty search result reaches the user as
        // an error notification rather than an empty list.
        int count = json_response.get("count").getAsInt();


        if (count > 0) {
            JsonElement data = json_response.get("numbers");
            Log.d(getLogTag() + " json data", data.toString());
            this.processResponseData(data);
        } else {
            Log.d(getLogTag(), getLogTag() + " fail");
            this.processResponseError(json_response);
        }
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {
        // If "numbers" is not an array, nothing is posted at all: neither the event nor a
        // notification.
        if (jsonData.isJsonArray()) {
            JsonArray data = jsonData.getAsJsonArray();

            // The original event object is filled and posted again, so listeners receive the same
            // instance that started the search.
            event.setNumberList(this.createNumbers(data));
            event.setSuccessful();
            TalraVikApp.bus().post(event);
        }
    }

    /**
     * Build the number list from the response
     *
     * @param jsonArray Numbers
     */
    private List<PhoneNumber> createNumbers(JsonArray jsonArray) {
        ArrayList<PhoneNumber> numbers = new ArrayList<>(0);

        // An empty array skips Gson and returns the empty list created above.
        if (jsonArray.size() != 0) {
            Gson gson = new Gson();

            try {
                Type type = new TypeToken<ArrayList<PhoneNumber>>(){}.getType();
                // On a JsonSyntaxException this assignment never happens, so the caller still gets
                // the empty list and the event is still marked successful.
                numbers = gson.fromJson(jsonArray, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return numbers;
    }

    @Override
    protected void processResponseError(JsonObject jsonData) {
        TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.ERROR).setMessage(jsonData.toString()));
    }
}
