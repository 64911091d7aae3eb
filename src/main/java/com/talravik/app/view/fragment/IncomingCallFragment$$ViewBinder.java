/*
 * Finds the accept and decline buttons and stores them in the fragment's btnAcceptCall and
 * btnDeclineCall fields. It attaches debouncing click listeners that call onAcceptCalledClicked
 * and onDeclineCalledClicked. unbind clears both fields.
 */
package com.talravik.app.view.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class IncomingCallFragment$$ViewBinder<T extends com.talravik.app.view.fragment.IncomingCallFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_accept_call, "field 'btnAcceptCall' and method 'onAcceptCalledClicked'");
    target.btnAcceptCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptCalledClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_decline_call, "field 'btnDeclineCall' and method 'onDeclineCalledClicked'");
    target.btnDeclineCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineCalledClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    // Clearing both references means the fragment no longer holds the views after unbinding.
    target.btnAcceptCall = null;
    target.btnDeclineCall = null;
  }
}
