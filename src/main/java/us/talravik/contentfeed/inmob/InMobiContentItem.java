/*
 * Wraps a native ad from the InMobi SDK as a feed item with fixed priority 10 and weight 3, valid
 * for under 170 minutes after construction. Fetching the ad through its getter starts a load on
 * it, and finalization pauses it.
 */
package us.talravik.contentfeed.inmob;

import com.inmobi.ads.InMobiNative;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItem;

public class InMobiContentItem implements ContentItem {
    private InMobiNative inMobiNative;
    /**
     * Set once when the item is built; isValid measures the item's age from it.
     */
    private final Date createdDate = new Date();

    public InMobiContentItem(InMobiNative inMobiNative) {
        this.inMobiNative = inMobiNative;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public int getWeight() {
        return 3;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_INMOBI_NATIVE;
    }

    public InMobiNative getInMobiNative() {
        // Every call starts a load on the ad before returning it, so each caller that fetches the
        // ad triggers another load.
        inMobiNative.load();

        return inMobiNative;
    }

    @Override
    public boolean isValid() {
        long pastTimeFromCreation = new Date().getTime() - createdDate.getTime();

        // Minutes are truncated, so an item 169 minutes 59 seconds old counts as 169 and passes,
        // while one 170 minutes old fails.
        return TimeUnit.MILLISECONDS.toMinutes(pastTimeFromCreation) < 170;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        inMobiNative.pause();
    }
}
