/*
 * Wires TopupConfirmActivity's views and click handlers for ButterKnife. bind looks up each
 * required view in source by id, casts it into the matching target field, and attaches click
 * listeners to the credit and debit buttons that forward to purchaseWithCredit and addDebitCard.
 * unbind nulls the same seven fields, so it pairs with an earlier bind, and it leaves the
 * listeners attached to the views.
 */
package com.talravik.app.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;
import com.talravik.app.view.util.TalraVikRadioGroup;

public class TopupConfirmActivity$$ViewBinder<T extends TopupConfirmActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the inflated layout. The description string
   * names the field (and the method, for the buttons) in that error, so a layout change that drops
   * an id fails at bind time rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.carrier_logo, "field 'carrierLogo'");
    target.carrierLogo = finder.castView(view, R.id.carrier_logo, "field 'carrierLogo'");
    view = finder.findRequiredView(source, R.id.pay_prepaid, "field 'prepaid'");
    target.prepaid = finder.castView(view, R.id.pay_prepaid, "field 'prepaid'");
    view = finder.findRequiredView(source, R.id.f_creadit_reload_radio_group, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.f_creadit_reload_radio_group, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.number, "field 'number'");
    target.number = finder.castView(view, R.id.number, "field 'number'");
    view = finder.findRequiredView(source, R.id.tv_amount_local_currency, "field 'tv_local_currency'");
    target.tv_local_currency = finder.castView(view, R.id.tv_amount_local_currency, "field 'tv_local_currency'");
    view = finder.findRequiredView(source, R.id.credit_btn, "field 'creditButton' and method 'purchaseWithCredit'");
    target.creditButton = finder.castView(view, R.id.credit_btn, "field 'creditButton'");
    // target is final so these anonymous listeners can capture it. The debouncing wrapper ignores
    // repeat clicks until it resets, so one quick double tap starts only one payment call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.purchaseWithCredit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.debit_btn, "field 'debitButton' and method 'addDebitCard'");
    target.debitButton = finder.castView(view, R.id.debit_btn, "field 'debitButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addDebitCard(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.carrierLogo = null;
    target.prepaid = null;
    target.radioGroup = null;
    target.number = null;
    target.tv_local_currency = null;
    target.creditButton = null;
    target.debitButton = null;
  }
}
