/*
 * Fetches RSS items into the content distribution. refill reads feed URLs from a string-array
 * resource and starts one thread per URL. Each thread downloads and parses its feed with
 * EarlParser, then wraps every item in an RssContentItem with the feed-level author and image
 * link. The counter tracks items added minus items consumed. When a consumption drops it below 3,
 * refill runs again.
 */
package us.talravik.contentfeed.rss;

import android.content.res.Resources;
import android.util.Log;

import com.einmalfel.earl.EarlParser;
import com.einmalfel.earl.Feed;
import com.einmalfel.earl.Item;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItemProvider;
import us.talravik.contentfeed.R;
import us.talravik.core.TalraVikSdk;

public class RssContentItemProvider extends ContentItemProvider {
    /**
     * Items added and not yet consumed; fewer than 3 left starts a refill.
     */
    private final AtomicInteger unconsumedItems = new AtomicInteger();

    @Override
    public void refill() {
        // get rss urls from resource file
        Resources res = TalraVikSdk.getContext().getResources();
        String[] rssSource = res.getStringArray(R.array.talravik_contentfeed_rss_source);

        // The threads are never joined, so refill returns before any item is added, and feeds
        // finish in any order.
        for (final String urlSource : rssSource) {
            // run each feed in its own thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(urlSource);
                        Feed feed;
                        // Try-with-resources closes the stream once parsing ends, including when
                        // parseOrThrow throws.
                        try (InputStream in = url.openConnection().getInputStream()) {
                            feed = EarlParser.parseOrThrow(in, 0);
                        }

                        Log.i(getClass().getSimpleName(), "Processing feed: " + feed.getTitle());

                        for (Item item : feed.getItems()) {
                            // Counted per item across all feeds, so one large feed can keep the
                            // total above the refill threshold.
                            unconsumedItems.incrementAndGet();
                            getContentDistribution().addContentItem(
                                    new RssContentItem(item, feed.getAuthor(), feed.getImageLink())
                            );
                        }
                    } catch (Exception ex) {
                        // A failure affects only this feed's thread. Items already added before
                        // the exception stay in the distribution.
                        Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
                    }
                }
            }).start();
        }
    }

    @Override
    public void notifyContentConsumption() {
        // For example, with 3 unconsumed items one consumption leaves 2 and triggers a refill.
        // Starting from 0, a consumption before any item arrives gives -1 and also refills.
        if (unconsumedItems.decrementAndGet() < 3) {
            refill();
        }
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_RSS_NEWS;
    }
}
