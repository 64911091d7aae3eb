/*
 * Connects ContactListFragment's annotated fields and its add-contact button to views found in a
 * layout source. bind looks up each required view by id, fails through the finder if one is
 * missing, casts it and stores it on the target. It also wraps addContactFabPressed in a
 * DebouncingOnClickListener so rapid repeat taps are dropped. unbind clears the three view fields
 * so the fragment stops holding destroyed views, and bind must run before the fragment touches
 * those fields.
 */
package com.talravik.app.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;
import com.talravik.app.view.util.FastScroller;

public class ContactListFragment$$ViewBinder<T extends ContactListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.fast_scroller, "field 'fastScroller'");
    target.fastScroller = (FastScroller) finder.castView(view, R.id.fast_scroller, "field 'fastScroller'");
    view = (View) finder.findRequiredView(source, R.id.swipe_to_refresh_layout, "field 'swipeToRefreshLayout'");
    target.swipeToRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_to_refresh_layout, "field 'swipeToRefreshLayout'");
    // The button is looked up only to attach its click listener, and no field keeps it, so unbind
    // has nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.fa_add_contact, "method 'addContactFabPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addContactFabPressed();
      }
    });
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.fastScroller = null;
    target.swipeToRefreshLayout = null;
  }
}
