/*
 * Reports an ad impression as a fire-and-forget request. Unlike the event-driven endpoints, it is
 * built directly from a context, an ad network name and an ad id, and sends them with the user id
 * and a security string from resources. Both response handlers are empty, so neither success nor
 * failure is stored, posted or shown.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.R;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

/**
 * Report a User Ad Impression
 */
public class UserAdImpressionEndpoint extends PostEndpointBase {

    private Context context;
    private String idAd;
    private String network;

    /**
     * The parameters come as network then ad id, the reverse of the order in which the request
     * body adds them.
     */
    public UserAdImpressionEndpoint(final Context context, final String network, final String idAd) {
        this.context = context;
        this.idAd = idAd;
        this.network = network;
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("user_id", Preferences.USER_ID.get());
        jsonObject.addProperty("user_security", context.getResources().getString(R.string.api_user_security));
        jsonObject.addProperty("id_ad", idAd);
        jsonObject.addProperty("network", network);

        return jsonObject;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_AD_IMPRESSION.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {

    }

    @Override
    protected void processResponseError(JsonObject jsonData) {

    }
}
