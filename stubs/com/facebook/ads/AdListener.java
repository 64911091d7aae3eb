/*
 * Stand-in for the Facebook Audience Network SDK's AdListener, not the SDK: how a NativeAd of the
 * stand-in reports its load and clicks.
 */
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);
}
