/*
 * Binds MessageFragment's annotated fields and click handlers to views in the fragment's inflated
 * layout. bind looks up each view by id in source, casts it into the matching field and attaches
 * debouncing click listeners that call the fragment's handler methods. The description strings
 * only name the field or method in a lookup or cast error. unbind sets the same fields back to
 * null, so the fragment must not touch them after it runs.
 */
package com.talravik.app.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talravik.app.R;

public class MessageFragment$$ViewBinder<T extends MessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field gets both the lookup and the cast, so a view of the wrong type fails here instead
    // of later in the fragment.
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_to_refresh_layout, "field 'swipeToRefreshLayout'");
    target.swipeToRefreshLayout = finder.castView(view, R.id.swipe_to_refresh_layout, "field 'swipeToRefreshLayout'");
    view = finder.findRequiredView(source, R.id.clear_messages, "field 'clearMessages' and method 'clearMessages'");
    target.clearMessages = finder.castView(view, R.id.clear_messages, "field 'clearMessages'");
    // DebouncingOnClickListener drops clicks that follow too closely on one already handled, so a
    // double tap does not start two loads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearMessages();
      }
    });
    view = finder.findRequiredView(source, R.id.fa_parent_menu, "field 'faParentMenu'");
    target.faParentMenu = finder.castView(view, R.id.fa_parent_menu, "field 'faParentMenu'");
    view = finder.findRequiredView(source, R.id.fa_new_sms, "field 'fbAddSms' and method 'addNewMessage'");
    target.fbAddSms = finder.castView(view, R.id.fa_new_sms, "field 'fbAddSms'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewMessage();
      }
    });
    // The in-app button has a click handler but no field, so unbind below has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.fa_new_inapp, "method 'addNewTalraVikMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewTalraVikMessage();
      }
    });
  }

  /**
   * Only the five fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeToRefreshLayout = null;
    target.clearMessages = null;
    target.faParentMenu = null;
    target.fbAddSms = null;
  }
}
