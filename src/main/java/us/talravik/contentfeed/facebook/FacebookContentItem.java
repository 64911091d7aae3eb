/*
 * Content item standing for one Facebook native ad slot, with fixed priority 10 and weight 6. It
 * holds the shared ads manager rather than an ad and takes an ad only when one is first requested.
 * The item stays valid for under 170 minutes after construction.
 */
package us.talravik.contentfeed.facebook;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItem;

public class FacebookContentItem implements ContentItem {

    private final Date createdDate = new Date();


    private NativeAdsManager nativeAdsManager;
    private NativeAd nativeAd;

    public FacebookContentItem(NativeAdsManager nativeAdsManager) {
        this.nativeAdsManager = nativeAdsManager;

    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public int getWeight() {
        return 6;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_FACEBOOK_NATIVE;
    }

    public NativeAd getNativeAd(){


        // The first call pulls whatever ad the shared manager returns next, and later calls reuse
        // that same cached ad.
        if(nativeAd==null){

            nativeAd=nativeAdsManager.nextNativeAd();
        }

        return nativeAd;
    }

    @Override
    public boolean isValid() {

        // toMinutes truncates, so 169 minutes 59 seconds still counts as 169 and is valid, while
        // exactly 170 minutes is not.
        long pastTimeFromCreation = new Date().getTime() - createdDate.getTime();


        return TimeUnit.MILLISECONDS.toMinutes(pastTimeFromCreation) < 170;
    }
}
