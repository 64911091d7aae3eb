/*
 * Looks up the view with id tabs in the given source, casts it to TabLayout and stores it in the
 * fragment's tabLayout field; unbind sets that field back to null so the fragment no longer holds
 * the view.
 */
package com.talravik.app.view.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class HomeFragment$$ViewBinder<T extends com.talravik.app.view.fragment.HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.<TabLayout>castView(view, R.id.tabs, "field 'tabLayout'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
  }
}
