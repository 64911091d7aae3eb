/*
 * Feeds Facebook native ad items into the distribution. The constructor creates an ads manager
 * asking for 10 ads with the configured key. Its listener adds one item per unique loaded ad, and
 * load errors are only logged. refill starts a load, and consumption counts trigger further loads
 * once most of the ads have been used.
 */
package us.talravik.contentfeed.facebook;

import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItemProvider;
import us.talravik.contentfeed.R;
import us.talravik.core.TalraVikSdk;

public class FacebookContentItemProvider extends ContentItemProvider {

    private NativeAdsManager nativeAdsManager;
    private int notifiedConsumption = 0;

    public FacebookContentItemProvider() {

        String facebookKey = TalraVikSdk.getContext().getResources().getString(R.string.talravik_contentfeed_facebook_key);
        nativeAdsManager = new NativeAdsManager(TalraVikSdk.getContext(), facebookKey, 10);


        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                // Each item holds the manager rather than a specific ad, so this just creates as
                // many slots as there are unique ads. getContentDistribution is set before the
                // first refill, so it is available here.
                for (int n = 0; n < nativeAdsManager.getUniqueNativeAdCount(); n++) {
                    getContentDistribution().addContentItem(new FacebookContentItem(nativeAdsManager));
                }
            }

            @Override
            public void onAdError(AdError adError) {
                Log.e(getClass().getSimpleName(), adError.getErrorMessage());
            }

        });
    }

    @Override
    public void refill() {
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void notifyContentConsumption() {
        notifiedConsumption++;
        // Example: with 10 unique ads, the 8th consumption gives 0.8 and does not reload, while
        // the 9th gives 0.9 and does. Float division by a zero count yields Infinity, which also
        // reloads.
        if ((float) notifiedConsumption / nativeAdsManager.getUniqueNativeAdCount() > 0.8) {
            nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_FACEBOOK_NATIVE;
    }
}
