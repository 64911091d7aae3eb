/*
 * Butter Knife binder that looks up the five child views of a BasePurchaseButton, casts each into
 * its matching field, and routes clicks on the buy button to onActionButtonClicked. unbind sets
 * those same five fields back to null.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class BasePurchaseButton$$ViewBinder<T extends BasePurchaseButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so each of these ids must exist in the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.tv_buy_action_btn, "field 'buyActionButton' and method 'onActionButtonClicked'");
    target.buyActionButton = finder.castView(view, R.id.tv_buy_action_btn, "field 'buyActionButton'");
    // Debounced so rapid repeat taps are dropped before reaching the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onActionButtonClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_main_txt, "field 'mainText'");
    target.mainText = finder.castView(view, R.id.tv_main_txt, "field 'mainText'");
    view = finder.findRequiredView(source, R.id.tv_sub_txt, "field 'subText'");
    target.subText = finder.castView(view, R.id.tv_sub_txt, "field 'subText'");
    view = finder.findRequiredView(source, R.id.tv_currency_amt, "field 'currencyTextView'");
    target.currencyTextView = finder.castView(view, R.id.tv_currency_amt, "field 'currencyTextView'");
    view = finder.findRequiredView(source, R.id.tv_discount, "field 'discountText'");
    target.discountText = finder.castView(view, R.id.tv_discount, "field 'discountText'");
  }

  @Override public void unbind(T target) {
    target.buyActionButton = null;
    target.mainText = null;
    target.subText = null;
    target.currencyTextView = null;
    target.discountText = null;
  }
}
