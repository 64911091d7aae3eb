/*
 * Binds the native ad layout's title, body, image, icon and action button into
 * FacebookNativeAdFeedView's fields. The fields are named content* while the ids are nativeAd*, so
 * the layout must carry these exact ids. unbind nulls all five fields; no click listeners are set
 * here, since click handling goes through the ad's own registration in the view.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class FacebookNativeAdFeedView$$ViewBinder<T extends com.talravik.app.view.fragment.FacebookNativeAdFeedView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.nativeAdTitle, "field 'contentTitle'");
    target.contentTitle = finder.castView(view, R.id.nativeAdTitle, "field 'contentTitle'");
    view = finder.findRequiredView(source, R.id.nativeAdBody, "field 'contentBody'");
    target.contentBody = finder.castView(view, R.id.nativeAdBody, "field 'contentBody'");
    view = finder.findRequiredView(source, R.id.nativeAdImage, "field 'contentImage'");
    target.contentImage = finder.castView(view, R.id.nativeAdImage, "field 'contentImage'");
    view = finder.findRequiredView(source, R.id.nativeAdIcon, "field 'contentLogo'");
    target.contentLogo = finder.castView(view, R.id.nativeAdIcon, "field 'contentLogo'");
    // A missing or wrongly typed view throws, and the quoted field name appears in the message.
    view = finder.findRequiredView(source, R.id.btn_native_ad_action, "field 'btnContentAction'");
    target.btnContentAction = finder.castView(view, R.id.btn_native_ad_action, "field 'btnContentAction'");
  }

  @Override public void unbind(T target) {
    target.contentTitle = null;
    target.contentBody = null;
    target.contentImage = null;
    target.contentLogo = null;
    target.btnContentAction = null;
  }
}
