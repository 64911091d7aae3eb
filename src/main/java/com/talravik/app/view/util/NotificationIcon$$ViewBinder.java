/*
 * Binds NotificationIcon's icon image and count text from the given source, each as a required
 * view, and nulls both fields on unbind.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class NotificationIcon$$ViewBinder<T extends NotificationIcon> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.notification_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.notification_count, "field 'tv_count'");
    target.tv_count = finder.castView(view, R.id.notification_count, "field 'tv_count'");
  }

  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.tv_count = null;
  }
}
