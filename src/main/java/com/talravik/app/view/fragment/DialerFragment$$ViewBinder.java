/*
 * Wires DialerFragment's layout after the base dial pad binding has run. bind fills the container
 * and offline-call switch fields and routes debounced clicks on the switch and the call button to
 * the fragment's handlers. unbind clears those two fields after the base unbind; the call button
 * has a listener but no field, so nothing is cleared for it.
 */
package com.talravik.app.view.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class DialerFragment$$ViewBinder<T extends DialerFragment> extends BaseDialPadFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.ll_fragment_container, "field 'flFragmentContainer'");
    target.flFragmentContainer = finder.castView(view, R.id.ll_fragment_container, "field 'flFragmentContainer'");
    view = finder.findRequiredView(source, R.id.sw_offline_call, "field 'swOfflineCall' and method 'onOfflineCallSwitchClicked'");
    target.swOfflineCall = finder.castView(view, R.id.sw_offline_call, "field 'swOfflineCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOfflineCallSwitchClicked();
      }
    });
    // The call button is required but only gets a listener; the clicked view arrives as p0 and is
    // handed on so the fragment can give haptic feedback on it.
    view = finder.findRequiredView(source, R.id.ib_call_button, "method 'onCallButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCallButtonClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.flFragmentContainer = null;
    target.swOfflineCall = null;
  }
}
