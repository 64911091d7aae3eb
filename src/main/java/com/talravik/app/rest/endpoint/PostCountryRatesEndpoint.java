/*
 * POSTs a country prefix to fetch calling rates. On success it builds a fresh CountryRateEvent
 * from the reply with Gson and queues it through the app instance. The raw reply is cached in
 * preferences only when the requested prefix matches the user's default country prefix.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.CountryRateEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

public class PostCountryRatesEndpoint extends PostEndpointBase {
    CountryRateEvent event;

    public PostCountryRatesEndpoint(CountryRateEvent event) {
        this.event = event;
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("prefix", event.getCountryPrefix());
        json.addProperty("user_security", event.getContext().getString(R.string.api_user_security));
        return json;
    }

    public Context getContext() {
        return event.getContext();
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_COUNTRY_RATES.get();
    }

    @Override
    protected void processResponseData(JsonElement data) {
        // An array result is dropped: nothing is cached or queued.
        if (data.isJsonObject()) {

            //save new rates
            saveLocalPreferenceRate(data);

            //return new rates event
            JsonObject dataObj = data.getAsJsonObject();
            // The queued event is a new object built by Gson from the reply, not the event passed
            // to the constructor.
            CountryRateEvent rateEvent = createEventFromJson(dataObj);
            rateEvent.setSuccessful();
            TalraVikApp.getInstance().postQueue(rateEvent);
        }
    }

    @Override
    protected void processResponseError(JsonObject data) {
        //do nothing
    }

    private CountryRateEvent createEventFromJson(JsonObject dataObj) {
        Gson gson = new Gson();
        return gson.fromJson(dataObj, CountryRateEvent.class);
    }

    private void saveLocalPreferenceRate(JsonElement data) {
        // A request for prefix "44" while the default prefix is "44" caches the reply; any other
        // prefix leaves the cache untouched.
        if (event.getCountryPrefix().equals(Preferences.USER_PHONE_DEFAULT_COUNTRY_PREFIX.get())) {
            Preferences.LOCAL_COUNTRY_RATES.set(data.toString());
        }
    }
}
