/*
 * Extends the base purchase button's binding: the parent's fields are bound first, then the
 * country flag image is found by id and stored. unbind clears the parent's fields and then the
 * flag.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talravik.app.R;

// Generated code from Butter Knife. Do not modify!
public class SubscriptionPurchaseButton$$ViewBinder<T extends SubscriptionPurchaseButton> extends BasePurchaseButton$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.iv_country_flag, "field 'countryFlag'");
    target.countryFlag = finder.castView(view, R.id.iv_country_flag, "field 'countryFlag'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.countryFlag = null;
  }
}
