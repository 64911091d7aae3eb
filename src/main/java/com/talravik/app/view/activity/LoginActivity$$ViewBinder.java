/*
 * Binds the six views that LoginActivity marks with @Bind by finding each id in the source and
 * casting it into the matching field on the activity; unbind clears the same six fields so the
 * activity no longer holds its views.
 */
package com.talravik.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails instead of returning null when the id is not in the source, and the
   * quoted string names the field in that error; castView then converts the view to the field's
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_tour_talravik, "field 'vpTourTalravik'");
    target.vpTourTalravik = finder.castView(view, R.id.vp_tour_talravik, "field 'vpTourTalravik'");
    view = finder.findRequiredView(source, R.id.rg_page_indicator, "field 'rgPageIndicator'");
    target.rgPageIndicator = finder.castView(view, R.id.rg_page_indicator, "field 'rgPageIndicator'");
    view = finder.findRequiredView(source, R.id.tv_login_screen_desc, "field 'tvLoginScreenDesc'");
    target.tvLoginScreenDesc = finder.castView(view, R.id.tv_login_screen_desc, "field 'tvLoginScreenDesc'");
    view = finder.findRequiredView(source, R.id.login_fragment_container, "field 'loginFragmentContainer'");
    target.loginFragmentContainer = finder.castView(view, R.id.login_fragment_container, "field 'loginFragmentContainer'");
    view = finder.findRequiredView(source, R.id.ll_fragment_container, "field 'llFragmentContainer'");
    target.llFragmentContainer = finder.castView(view, R.id.ll_fragment_container, "field 'llFragmentContainer'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Sets each field bound in bind back to null, one line per field, so the two lists must change
   * together.
   */
  @Override public void unbind(T target) {
    target.vpTourTalravik = null;
    target.rgPageIndicator = null;
    target.tvLoginScreenDesc = null;
    target.loginFragmentContainer = null;
    target.llFragmentContainer = null;
    target.toolbar = null;
  }
}
