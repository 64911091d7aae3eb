/*
 * Binds the single navigation header view that MainActivity marks with @Bind, failing if the id is
 * absent, and clears that field again on unbind.
 */
package com.talravik.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_header_user, "field 'navHeaderUser'");
    target.navHeaderUser = finder.castView(view, R.id.nav_header_user, "field 'navHeaderUser'");
  }

  @Override public void unbind(T target) {
    target.navHeaderUser = null;
  }
}
