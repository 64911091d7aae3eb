/*
 * Finds the RecyclerView with id recyclerview in the inflated layout and assigns it to the
 * fragment's recyclerView field, failing if it is missing. Unbind nulls the field.
 */
package com.talravik.app.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class CallLogFragment$$ViewBinder<T extends CallLogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
