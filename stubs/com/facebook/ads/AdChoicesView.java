/*
 * Stand-in for the Facebook Audience Network SDK's AdChoicesView, not the SDK: a plain, empty
 * RelativeLayout where the ad-choices badge would sit.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdChoicesView extends RelativeLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandOnClick) {
        super(context);
    }
}
