/*
 * Stand-in for the Fyber SDK's offer wall requester, not Fyber. Once the SDK was started, a
 * request reports the offer wall available with the Intent that opens the stand-in's placeholder
 * OfferWallActivity; before, it reports SDK_NOT_STARTED. The answer comes later, on the main
 * thread, as the SDK's does.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.ofw.OfferWallActivity;

public class OfferWallRequester {

    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Fyber.isStarted()) {
                    callback.onAdAvailable(new Intent(context, OfferWallActivity.class));
                } else {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                }
            }
        });
    }
}
