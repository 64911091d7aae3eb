/*
 * Binds the three child views of a ProductCheckoutView by id: product_currency_value goes into
 * productName, tv_features into productFeatures and iv_product into productImage, each required to
 * be present. unbind sets the same fields back to null.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

// Generated code from Butter Knife. Do not modify!
public class ProductCheckoutView$$ViewBinder<T extends ProductCheckoutView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The name field is looked up under a currency id, so the layout must put the product name in
    // the view with that id.
    view = finder.findRequiredView(source, R.id.product_currency_value, "field 'productName'");
    target.productName = finder.castView(view, R.id.product_currency_value, "field 'productName'");
    view = finder.findRequiredView(source, R.id.tv_features, "field 'productFeatures'");
    target.productFeatures = finder.castView(view, R.id.tv_features, "field 'productFeatures'");
    view = finder.findRequiredView(source, R.id.iv_product, "field 'productImage'");
    target.productImage = finder.castView(view, R.id.iv_product, "field 'productImage'");
  }

  @Override public void unbind(T target) {
    target.productName = null;
    target.productFeatures = null;
    target.productImage = null;
  }
}
