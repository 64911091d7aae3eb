/*
 * Connects a CarrierReloadFragment to its inflated layout. bind looks up the required add-credit
 * button, stores it in the fragment's addCredit field and sends its clicks to addCredit(View).
 * unbind clears that field again.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class CarrierReloadFragment$$ViewBinder<T extends com.talravik.app.view.fragment.CarrierReloadFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.f_carrier_reload_add_credit, "field 'addCredit' and method 'addCredit'");
    target.addCredit = finder.castView(view, R.id.f_carrier_reload_add_credit, "field 'addCredit'");
    // The debouncing listener suppresses rapid repeat taps, so a quick double tap starts only one
    // top-up check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCredit(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.addCredit = null;
  }
}
