/*
 * Module singleton that builds the shared ContentDistribution and registers one provider per
 * content source whose boolean resource is true. The static getContentDistribution accessor hands
 * that distribution to the rest of the feed. initModule must run on the instance from getInstance
 * before the accessor is used.
 */
package us.talravik.contentfeed;

import android.content.res.Resources;

import us.talravik.contentfeed.facebook.FacebookContentItemProvider;
import us.talravik.contentfeed.inmob.InMobiContentItemProvider;
import us.talravik.contentfeed.outbrain.OutbrainContentItemProvider;
import us.talravik.contentfeed.rss.RssContentItemProvider;
import us.talravik.core.TalraVikSdk;

public class ContentFeedModule implements us.talravik.core.Module {

    private static ContentFeedModule module;

    private ContentDistribution contentDistribution;

    private ContentFeedModule() {

    }

    public static ContentFeedModule getInstance() {

        // The instance is created lazily on first call, without any locking.
        if (module == null) {
            module = new ContentFeedModule();
        }
        return module;
    }

    @Override
    public void initModule() {
        // Each call creates a fresh distribution, and only providers registered afterwards feed
        // it.
        contentDistribution = new ContentDistribution();
        Resources r = TalraVikSdk.getContext().getResources();
        {// Facebook
            // Registration order fixes the provider order in getNextItem's loops, and each
            // registration triggers that provider's refill immediately.
            if (r.getBoolean(R.bool.talravik_contentfeed_facebook_active)) {
                contentDistribution.registerProvider(new FacebookContentItemProvider());
            }
        }
        {// RSS
            if (r.getBoolean(R.bool.talravik_contentfeed_rss_active)) {
                contentDistribution.registerProvider(new RssContentItemProvider());
            }
        }
        {// InMobi
            if (r.getBoolean(R.bool.talravik_contentfeed_inmobi_active)) {
                contentDistribution.registerProvider(new InMobiContentItemProvider());
            }
        }
        {// Outbrain
            if (r.getBoolean(R.bool.talravik_contentfeed_outbrain_active)) {
                contentDistribution.registerProvider(new OutbrainContentItemProvider());
            }
        }
    }

    /**
     * Reads the singleton field directly: this throws before getInstance has run, and returns null
     * before initModule has run.
     */
    public static ContentDistribution getContentDistribution() {
        return module.contentDistribution;
    }
}
