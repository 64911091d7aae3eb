/*
 * Requests native ads from the InMobi SDK and adds each successful load as a feed item to the
 * content distribution inherited from the base provider. The placement key is read from a string
 * resource and parsed as a long at construction. refill creates one native ad with a listener and
 * starts loads on it, and each consumption notice starts another load on that same ad. Failed
 * loads are only logged.
 */
package us.talravik.contentfeed.inmob;

import android.content.res.Resources;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItemProvider;
import us.talravik.contentfeed.R;
import us.talravik.core.TalraVikSdk;

public class InMobiContentItemProvider extends ContentItemProvider {
    private InMobiNative nativeAd;
    private long inMobiKey;

    public InMobiContentItemProvider() {
        Resources res = TalraVikSdk.getContext().getResources();
        String inMobiKeyRes = res.getString(R.string.talravik_contentfeed_inmobi_key);
        // Long.parseLong throws NumberFormatException if the resource is not a decimal long, so
        // construction fails on a malformed key.
        this.inMobiKey = Long.parseLong(inMobiKeyRes);
    }

    @Override
    public void refill() {
        InMobiNative.NativeAdListener inMobiNativeAdListener = new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                // Each success wraps the ad object passed to the callback, so every completed load
                // on the ad adds a new item.
                getContentDistribution().addContentItem(new InMobiContentItem(inMobiNative));
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.e(getClass().getSimpleName(), inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {

            }

            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {

            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {

            }
        };

        // Replaces the ad from any earlier refill; notifyContentConsumption always loads on
        // whichever ad was created last.
        nativeAd = new InMobiNative(this.inMobiKey, inMobiNativeAdListener);
        nativeAd.load();
        nativeAd.load();
        nativeAd.load();
    }

    @Override
    public void notifyContentConsumption() {
        // Requires refill to have run first, since nativeAd is null until then.
        nativeAd.load();
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_INMOBI_NATIVE;
    }
}
