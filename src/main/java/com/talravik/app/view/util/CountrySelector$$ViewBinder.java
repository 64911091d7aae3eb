/*
 * Binds the flag image and prefix text of a CountrySelector and puts a debouncing click listener
 * on the selector itself that calls onSelectorClicked. unbind clears the two views but leaves the
 * listener in place.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class CountrySelector$$ViewBinder<T extends CountrySelector> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_country_flag, "field 'countryFlag'");
    target.countryFlag = finder.castView(view, R.id.iv_country_flag, "field 'countryFlag'");
    view = finder.findRequiredView(source, R.id.tv_country_code, "field 'countryPrefix'");
    target.countryPrefix = finder.castView(view, R.id.tv_country_code, "field 'countryPrefix'");
    // The listener goes on the target view rather than on a child, so a tap anywhere on the
    // selector counts. Clicks arriving too close together are dropped.
    view = target;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectorClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.countryFlag = null;
    target.countryPrefix = null;
  }
}
