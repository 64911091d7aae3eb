/*
 * Looks up the banner container in the inflated view and assigns it to the target's
 * rlBannerContent, failing if the id is missing. Unbind nulls the field again after teardown.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class AdMarvelBannerFeedView$$ViewBinder<T extends AdMarvelBannerFeedView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_banner_content, "field 'rlBannerContent'");
    target.rlBannerContent = finder.castView(view, R.id.rl_banner_content, "field 'rlBannerContent'");
  }

  @Override public void unbind(T target) {
    target.rlBannerContent = null;
  }
}
