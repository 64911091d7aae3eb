/*
 * Fetches batches of recommended documents over HTTP with Ion and adds each one as a feed item to
 * the inherited content distribution. Each request carries the API key in an Authorization header
 * and the last contextId the service returned, and each reply's contextId replaces it for the next
 * request. Besides direct calls, refill runs from notifyContentConsumption after every eighth
 * consumption notice.
 */
package us.talravik.contentfeed.outbrain;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItemProvider;
import us.talravik.contentfeed.R;
import us.talravik.core.TalraVikSdk;

public class OutbrainContentItemProvider extends ContentItemProvider {
    /**
     * Static, so all provider instances send and update the same context; it starts empty, so the
     * first request has an empty contextId parameter.
     */
    private static String contextId = "";
    private String outbrainApiKey;
    private int notifiedConsumption = 0;

    public OutbrainContentItemProvider() {
        Resources res = TalraVikSdk.getContext().getResources();
        String outbrainKey = res.getString(R.string.talravik_contentfeed_outbrain_key);
        this.outbrainApiKey = String.format("API_KEY %s", outbrainKey);
    }

    @Override
    public void refill() {
        // The request is built on a new thread and Ion completes it asynchronously, so items are
        // added from the callback after refill has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Builders.Any.B contentBuilder = Ion.with(TalraVikSdk.getContext())
                            .load("https://sphere-dev.outbrain.com/api/v1/recommendations/documents?limit=10&contextId=" + contextId)
                            .noCache();

                    contentBuilder.setHeader("Authorization", outbrainApiKey)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // When e is set the batch is skipped; on success the reply
                                    // must hold a string contextId, a string _actions.reportViewed
                                    // and an items array, or the lookups throw inside the
                                    // callback.
                                    if (e == null) {
                                        contextId = result.get("contextId").getAsString();
                                        String reportViewedUrl = result.get("_actions").getAsJsonObject()
                                                .get("reportViewed").getAsString();

                                        JsonArray items = result.getAsJsonArray("items");

                                        for (JsonElement item : items) {
                                            JsonObject contentItem = item.getAsJsonObject();
                                            // Every item of one batch gets the same reportViewed
                                            // URL from the reply's top level.
                                            getContentDistribution().addContentItem(new OutbrainContentItem(contentItem, reportViewedUrl));
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Catches only exceptions raised while building or starting the request;
                    // errors from the reply arrive in onCompleted instead.
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                }
            }
        }).start();
    }

    @Override
    public void notifyContentConsumption() {
        // The counter climbs 1 to 8; the eighth call exceeds 7, starts a refill and resets to 0,
        // so every eighth notice fetches a new batch.
        notifiedConsumption++;

        if (notifiedConsumption > 7) {
            refill();
            notifiedConsumption = 0;
        }
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_OUTBRAIN_NEWS;
    }
}
