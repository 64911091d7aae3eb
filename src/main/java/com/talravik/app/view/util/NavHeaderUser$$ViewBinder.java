/*
 * Binds NavHeaderUser's profile image, credits text and name text from the given source; each
 * lookup is required, so a missing id fails at bind time. Unbind nulls all three fields.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class NavHeaderUser$$ViewBinder<T extends NavHeaderUser> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_user_profile_image, "field 'userProfileImage'");
    target.userProfileImage = finder.castView(view, R.id.iv_user_profile_image, "field 'userProfileImage'");
    view = finder.findRequiredView(source, R.id.tv_user_credits, "field 'userCredits'");
    target.userCredits = finder.castView(view, R.id.tv_user_credits, "field 'userCredits'");
    view = finder.findRequiredView(source, R.id.tv_user_full_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.tv_user_full_name, "field 'userName'");
  }

  /**
   * Clearing the fields lets the target drop its view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.userProfileImage = null;
    target.userCredits = null;
    target.userName = null;
  }
}
