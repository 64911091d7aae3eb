/*
 * Holds one recommended document from the recommendations API as raw JSON, together with the URL
 * used to report that it was viewed. It ranks with fixed priority 20 and weight 4 and counts as
 * valid for under 240 minutes from construction.
 */
package us.talravik.contentfeed.outbrain;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItem;

public class OutbrainContentItem implements ContentItem {
    private JsonObject jsonObject;
    private String viewReportUrl;
    /**
     * Set when the item is built; isValid subtracts it from the current time and truncates to
     * whole minutes, so an item 239 minutes 59 seconds old counts as 239 and passes.
     */
    private final Date createdDate = new Date();

    public OutbrainContentItem(JsonObject jsonObject, String viewReportUrl) {
        this.jsonObject = jsonObject;
        this.viewReportUrl = viewReportUrl;
    }

    @Override
    public int getPriority() {
        return 20;
    }

    @Override
    public int getWeight() {
        return 4;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_OUTBRAIN_NEWS;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public String getViewReportUrl() {
        return viewReportUrl;
    }

    @Override
    public boolean isValid() {
        long pastTimeFromCreation = new Date().getTime() - createdDate.getTime();

        return TimeUnit.MILLISECONDS.toMinutes(pastTimeFromCreation) < 240;
    }
}
