/*
 * Binds a ContentFeedFragment to its layout. bind finds the vertical pager and the swipe hint text
 * by id and casts them into the target's fields, failing if either view is absent. unbind sets
 * both fields back to null.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ContentFeedFragment$$ViewBinder<T extends ContentFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.content_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.it_swype_more_content, "field 'itSwypeMoreContent'");
    target.itSwypeMoreContent = finder.castView(view, R.id.it_swype_more_content, "field 'itSwypeMoreContent'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.itSwypeMoreContent = null;
  }
}
