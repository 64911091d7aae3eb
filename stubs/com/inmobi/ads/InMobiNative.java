/*
 * Stand-in for the InMobi SDK's InMobiNative, not the SDK. No ad network is reached: load()
 * reports onAdLoadSucceeded on the main thread unless the ad is paused, and
 * getAdContent() is the placeholder ad's content as JSON ({"title", "description"}) saying that
 * it is a placeholder. bind/unbind, which start and stop the SDK's impression tracking, have no
 * network to report to.
 */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative inMobiNative);

        void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus);

        void onAdDismissed(InMobiNative inMobiNative);

        void onAdDisplayed(InMobiNative inMobiNative);

        void onUserLeftApplication(InMobiNative inMobiNative);
    }

    private final NativeAdListener listener;
    private boolean paused;
    private String adContent;

    public InMobiNative(long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        paused = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    return;
                }
                try {
                    adContent = new JSONObject()
                            .put("title", "Placeholder ad")
                            .put("description", "A placeholder ad from the InMobi stand-in; no ad network is reached.")
                            .toString();
                } catch (JSONException e) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(e.getMessage()));
                    return;
                }
                listener.onAdLoadSucceeded(InMobiNative.this);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    /**
     * The loaded ad's content as a JSON string, null before a load.
     */
    public Object getAdContent() {
        return adContent;
    }

    public static void bind(View view, InMobiNative inMobiNative) {
    }

    public static void unbind(View view) {
    }
}
