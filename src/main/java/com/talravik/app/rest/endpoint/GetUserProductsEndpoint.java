/*
 * Fetches a user's products with GET and parses the returned JSON array with Gson. The list goes
 * back on the ProductsSyncEvent given at construction, which is posted on the app bus marked
 * successful or errored. The event's user and type drive the query, and type also picks the class
 * each array item is parsed into.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.ProductsSyncEvent;
import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.SubscriptionProduct;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.GetEndpointBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUserProductsEndpoint extends GetEndpointBase {

    private Context context;
    private ProductsSyncEvent event;

    public GetUserProductsEndpoint(ProductsSyncEvent event) {
        this.context = event.getContext();
        this.event = event;
    }

    @Override
    public Map<String, List<String>> getRequestParameters() {
        // The user is sent both as a request parameter here and in the query string built by
        // getEndpoint.
        ArrayList<String> userValues = new ArrayList<>(1);
        userValues.add(event.getUser());

        Map<String, List<String>> getRequestParam = new HashMap<>();
        getRequestParam.put("user", userValues);

        return getRequestParam;
    }

    @Override
    public String getEndpoint() {
        // For example, user "42" and type "subscription" give the configured base followed by
        // "?user=42&type=subscription".
        return Preferences.CFG_API_USER_GET_PRODUCTS.get() + "?user=" + event.getUser() + "&type=" + event.getType();
    }

    @Override
    public void processResponseData(JsonElement data) {
        // A result that is an object rather than an array is ignored: no products are set and the
        // event is not posted.
        if (data.isJsonArray()) {
            JsonArray dataArray = data.getAsJsonArray();
            event.setProducts(createProducts(dataArray));
            event.setSuccessful();
            TalraVikApp.bus().post(event);
        }
    }

    @Override
    protected void processResponseError(JsonObject data) {
        event.setMessage(data.get("response_string").getAsString());
        event.setErrored();
        TalraVikApp.bus().post(event);
    }

    public Context getContext() {
        return context;
    }

    private ArrayList<Product> createProducts(JsonArray data) {
        Gson gson = new Gson();
        ArrayList<Product> products;
        // Only the exact type "subscription" yields SubscriptionProduct items; any other value,
        // including a different case, parses as plain Product.
        if (event.getType().equals("subscription")) {
            products = gson.fromJson(data,
                    new TypeToken<ArrayList<SubscriptionProduct>>() {
                    }.getType());
        } else {
            products = gson.fromJson(data,
                    new TypeToken<ArrayList<Product>>() {
                    }.getType());
        }

        return products;
    }
}
