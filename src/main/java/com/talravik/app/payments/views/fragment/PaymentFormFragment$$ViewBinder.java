/*
 * Copies the fragment's save button, card number, CVC and the two expiry spinners out of an
 * inflated view into the fragment's fields, and nulls them again on unbind. Bind has to run before
 * the fragment reads any of these fields. Each lookup is required, so a layout missing one of
 * these ids fails during bind, with the quoted field description in the message. A click on the
 * save button is routed to onSaveButtonClicked.
 */
package com.talravik.app.payments.views.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class PaymentFormFragment$$ViewBinder<T extends PaymentFormFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = finder.castView(view, R.id.save, "field 'saveButton'");
    // The debouncing listener drops a rapid repeat click, so one tap reaches onSaveButtonClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.number, "field 'cardNumber'");
    target.cardNumber = finder.castView(view, R.id.number, "field 'cardNumber'");
    view = finder.findRequiredView(source, R.id.cvc, "field 'cvc'");
    target.cvc = finder.castView(view, R.id.cvc, "field 'cvc'");
    view = finder.findRequiredView(source, R.id.expMonth, "field 'monthSpinner'");
    target.monthSpinner = finder.castView(view, R.id.expMonth, "field 'monthSpinner'");
    view = finder.findRequiredView(source, R.id.expYear, "field 'yearSpinner'");
    target.yearSpinner = finder.castView(view, R.id.expYear, "field 'yearSpinner'");
  }

  /**
   * Drops every view reference set in bind so the fragment keeps no hold on a torn-down hierarchy;
   * the fields are null until the next bind.
   */
  @Override public void unbind(T target) {
    target.saveButton = null;
    target.cardNumber = null;
    target.cvc = null;
    target.monthSpinner = null;
    target.yearSpinner = null;
  }
}
