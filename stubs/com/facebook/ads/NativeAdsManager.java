/*
 * Stand-in for the Facebook Audience Network SDK's NativeAdsManager, not the SDK. No ad network
 * is reached: loadAds reports, on the main thread, a fresh set of a few
 * placeholder NativeAds (at most the number asked for); nextNativeAd hands them out in turn.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private static final int PLACEHOLDER_ADS = 3;

    private final int adsRequested;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int nextAd;
    private int adsMade;

    public NativeAdsManager(Context context, String placementId, int adsRequested) {
        this.adsRequested = adsRequested;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                nextAd = 0;
                for (int n = 0; n < Math.min(PLACEHOLDER_ADS, adsRequested); n++) {
                    ads.add(NativeAd.loadedPlaceholder(++adsMade));
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(nextAd++ % ads.size());
    }
}
