/*
 * Binds RegisterPhoneNumberFragment's referral code field and terms link to views in its layout
 * and routes clicks on the terms link and the save button to the fragment's handlers through
 * debouncing listeners. unbind clears the two fields again.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class RegisterPhoneNumberFragment$$ViewBinder<T extends RegisterPhoneNumberFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.referral_code, "field 'tvReferrerCode'");
    target.tvReferrerCode = finder.castView(view, R.id.referral_code, "field 'tvReferrerCode'");
    // The terms link is both a field and a click target, so it gets a cast and a listener from the
    // one lookup.
    view = finder.findRequiredView(source, R.id.tos_link, "field 'termsOfServiceLink' and method 'viewTermsOfService'");
    target.termsOfServiceLink = finder.castView(view, R.id.tos_link, "field 'termsOfServiceLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewTermsOfService();
      }
    });
    // The save button is looked up only for its click handler and has no field.
    view = finder.findRequiredView(source, R.id.bt_save_phone_number, "method 'savePhoneNumber'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.savePhoneNumber();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.tvReferrerCode = null;
    target.termsOfServiceLink = null;
  }
}
