/*
 * Binds ContactListSearchFragment's recyclerView field to the view with id recyclerview in the
 * given source, failing through the finder if it is missing, and clears the field again on unbind.
 */
package com.talravik.app.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class ContactListSearchFragment$$ViewBinder<T extends ContactListSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
