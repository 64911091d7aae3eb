/*
 * Binds PurchaseProductsActivity's toolbar, product list and header text to layout views by id
 * through ButterKnife's Finder, and fails if any is missing. unbind sets the three fields back to
 * null. No click handlers are attached here, unlike the other screens' binders.
 */
package com.talravik.app.view.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class PurchaseProductsActivity$$ViewBinder<T extends com.talravik.app.view.activity.PurchaseProductsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.recyclerview_header, "field 'header'");
    target.header = finder.castView(view, R.id.recyclerview_header, "field 'header'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.header = null;
  }
}
