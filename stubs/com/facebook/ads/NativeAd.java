/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd, not the SDK. No ad network is
 * reached: loadAd reports, on the main thread, a placeholder ad whose title, body
 * and call to action say that it is a placeholder and whose images are plain grey blocks.
 * Registered views report clicks to the AdListener (a placeholder has no page to open).
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    /**
     * A placeholder image: only its size.
     */
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static final int PLACEHOLDER_GREY = 0xFFBDBDBD;

    private final int number;
    private AdListener adListener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this(1);
    }

    NativeAd(int number) {
        this.number = number;
    }

    /**
     * A placeholder the NativeAdsManager hands out already loaded.
     */
    static NativeAd loadedPlaceholder(int number) {
        NativeAd ad = new NativeAd(number);
        ad.loaded = true;
        return ad;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Placeholder ad " + number : null;
    }

    public String getAdBody() {
        return loaded ? "A placeholder ad from the Audience Network stand-in; no ad network is reached." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Placeholder ad" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(64, 64) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(600, 314) : null;
    }

    public Image getAdChoicesIcon() {
        return loaded ? new Image(20, 20) : null;
    }

    /**
     * Shows the placeholder image: a grey block of the image's size.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null) {
            imageView.setImageDrawable(null);
            return;
        }
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setColor(PLACEHOLDER_GREY);
        placeholder.setSize(image.width, image.height);
        imageView.setImageDrawable(placeholder);
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View registered : registeredViews) {
            registered.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
