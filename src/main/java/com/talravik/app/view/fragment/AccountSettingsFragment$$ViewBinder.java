/*
 * Wires the two account buttons in the inflated view to the fragment's click handlers through
 * debounced listeners, so a second tap that arrives before the first is handled is dropped. Bind
 * must run once the layout holding both ids exists.
 */
package com.talravik.app.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class AccountSettingsFragment$$ViewBinder<T extends AccountSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the layout has no btn_email.
    view = finder.findRequiredView(source, R.id.btn_email, "method 'onChangeEmailButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeEmailButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_password, "method 'onChangePasswordButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangePasswordButtonClicked();
      }
    });
  }

  /**
   * Nothing to clear, since bind sets only view listeners and assigns no fields on the target.
   */
  @Override public void unbind(T target) {
  }
}
