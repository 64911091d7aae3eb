/*
 * Connects a MessageListFragment to its inflated layout. bind finds the required list and
 * new-message views in source, stores the list in the fragment's field and routes button clicks to
 * addNewMessage; unbind clears that field.
 */
package com.talravik.app.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class MessageListFragment$$ViewBinder<T extends MessageListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fa_new_message, "method 'addNewMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewMessage();
      }
    });
  }

  /**
   * Only the stored field is cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
