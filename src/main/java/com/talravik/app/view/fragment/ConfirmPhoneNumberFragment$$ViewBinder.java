/*
 * Connects a ConfirmPhoneNumberFragment to its inflated layout. bind looks up five required views
 * by id and stores each in the matching fragment field. It attaches click listeners to three of
 * them: resend-countdown calls resendCode, send-phone calls sendPhone, and confirm-code calls
 * confirmCode. The code field and the countdown description get no listener. unbind sets all five
 * fields back to null so the fragment keeps no view references after teardown.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;
import com.talravik.app.view.util.ConfirmCodeEditText;

public class ConfirmPhoneNumberFragment$$ViewBinder<T extends com.talravik.app.view.fragment.ConfirmPhoneNumberFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView returns the view as the field's type, here ConfirmCodeEditText.
    view = finder.findRequiredView(source, R.id.confirm_edit_text, "field 'confirmCodeEditText'");
    target.confirmCodeEditText = finder.castView(view, R.id.confirm_edit_text, "field 'confirmCodeEditText'");
    view = finder.findRequiredView(source, R.id.btn_resend_countdown, "field 'btn_resend_countdown' and method 'resendCode'");
    target.btn_resend_countdown = finder.castView(view, R.id.btn_resend_countdown, "field 'btn_resend_countdown'");
    // Debouncing suppresses rapid repeat taps, so one burst of clicks triggers a single resend.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendCode();
      }
    });
    view = finder.findRequiredView(source, R.id.bt_send_phone, "field 'bt_send_phone' and method 'sendPhone'");
    target.bt_send_phone = finder.castView(view, R.id.bt_send_phone, "field 'bt_send_phone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendPhone();
      }
    });
    view = finder.findRequiredView(source, R.id.bt_confirm_code, "field 'bt_confirm_code' and method 'confirmCode'");
    target.bt_confirm_code = finder.castView(view, R.id.bt_confirm_code, "field 'bt_confirm_code'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmCode();
      }
    });
    // Bound last and without a click handler. The fragment only toggles its visibility during the
    // countdown.
    view = finder.findRequiredView(source, R.id.tv_countdown_description, "field 'countDown_description'");
    target.countDown_description = finder.castView(view, R.id.tv_countdown_description, "field 'countDown_description'");
  }

  @Override
  public void unbind(T target) {
    target.confirmCodeEditText = null;
    target.btn_resend_countdown = null;
    target.bt_send_phone = null;
    target.bt_confirm_code = null;
    target.countDown_description = null;
  }
}
