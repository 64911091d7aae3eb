/*
 * Feed card that loads one Facebook native ad and fills its title, body, icon, cover image and
 * action button once the ad arrives. onCreateView inflates and binds the layout, creates the
 * NativeAd with the placement id from resources, attaches a listener and starts the load; the
 * display work all happens in onAdLoaded. onDestroy detaches the listener.
 */
package com.talravik.app.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.talravik.app.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdFeedView extends BaseContentFeedView {

    private NativeAd nativeAd;

    @Bind(R.id.nativeAdTitle) TextView contentTitle;
    @Bind(R.id.nativeAdBody) TextView contentBody;
    @Bind(R.id.nativeAdImage) ImageView contentImage;
    @Bind(R.id.nativeAdIcon) ImageView contentLogo;
    @Bind(R.id.btn_native_ad_action) Button btnContentAction;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.native_content_feed_unit, container, false);
        initializeFragment(mView);

        // The ad is kept in nativeAd so the loaded callback can compare against it and onDestroy
        // can detach its listener.
        nativeAd = new NativeAd(container.getContext(), getResources().getString(R.string.facebook_placement_id_native));
        nativeAd.setAdListener(new AdListener(){
            @Override public void onAdLoaded(Ad ad) {
                if (ad != nativeAd) {
                    // Only the ad currently held by this view is displayed
                    return;
                }
                final NativeAd.Image image = nativeAd.getAdIcon();
                final NativeAd.Image imageBg = nativeAd.getAdCoverImage();
                String title = nativeAd.getAdTitle();
                String callToAction = nativeAd.getAdCallToAction();

                String body = nativeAd.getAdBody();

                contentTitle.setText(title);
                contentBody.setText(body);
                btnContentAction.setText(callToAction);

                // The image downloads are posted to the front of the creating thread's queue, so
                // they run ahead of other pending messages but only after this callback returns.
                new Handler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        NativeAd.downloadAndDisplayImage(image, contentLogo);
                        NativeAd.downloadAndDisplayImage(imageBg, contentImage);
                    }
                });

                // The AdChoices badge is 40x40 pixels, pinned to the title's top-right corner and
                // pushed 20 pixels up and right by negative margins. It is added to the image's
                // parent, which must be a RelativeLayout for the cast and these rules to work.
                AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                RelativeLayout.LayoutParams choicesViewLayoutParams = new RelativeLayout.LayoutParams(40, 40);
                choicesViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nativeAdTitle);
                choicesViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.nativeAdTitle);
                choicesViewLayoutParams.setMargins(0, -20, -20, 0);
                ((RelativeLayout)contentImage.getParent()).addView(adChoicesView, choicesViewLayoutParams);

                // Only the title, button and cover image count as ad clicks; the body and icon are
                // left out of the list.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(contentTitle);
                clickableViews.add(btnContentAction);
                clickableViews.add(contentImage);
                nativeAd.registerViewForInteraction(getView(), clickableViews);

                // Remove background
                restoreBackgrouds();
            }

            @Override public void onError(Ad ad, AdError error) {
                Log.e(getClass().getSimpleName(), error.getErrorMessage());
            }

            @Override public void onAdClicked(Ad ad) {

            }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

        return mView;
    }

    /**
     * Makes the four views' backgrounds transparent and enables the action button. It is called
     * only from onAdLoaded, so these views keep their layout state until an ad is shown.
     */
    private void restoreBackgrouds() {
        contentLogo.setBackgroundColor(Color.TRANSPARENT);
        contentTitle.setBackgroundColor(Color.TRANSPARENT);
        contentBody.setBackgroundColor(Color.TRANSPARENT);
        contentImage.setBackgroundColor(Color.TRANSPARENT);
        btnContentAction.setEnabled(true);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps a late load callback from reaching this fragment's views
        // after it is destroyed.
        nativeAd.setAdListener(null);
    }
}
