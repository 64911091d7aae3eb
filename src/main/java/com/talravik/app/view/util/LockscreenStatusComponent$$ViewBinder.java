/*
 * Binds LockscreenStatusComponent's subtitle text view and attaches a debounced click listener to
 * the ll_lockscreen container that calls the target's menu handler.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class LockscreenStatusComponent$$ViewBinder<T extends LockscreenStatusComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_lockscreen_subtitle, "field 'lockScreenStatus'");
    target.lockScreenStatus = finder.castView(view, R.id.tv_lockscreen_subtitle, "field 'lockScreenStatus'");
    // The container is used only for its click listener and is not stored, so unbind only has to
    // clear the subtitle.
    view = finder.findRequiredView(source, R.id.ll_lockscreen, "method 'onLockscreenButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockscreenButtonClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.lockScreenStatus = null;
  }
}
