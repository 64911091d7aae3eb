/*
 * Butter Knife binder that finds the required avatar and status image views of a ContactImageView
 * and stores them in its fields; unbind sets both fields back to null.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class ContactImageView$$ViewBinder<T extends ContactImageView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'contactImage'");
    target.contactImage = finder.castView(view, R.id.avatar, "field 'contactImage'");
    view = finder.findRequiredView(source, R.id.iv_user_status, "field 'statusImage'");
    target.statusImage = finder.castView(view, R.id.iv_user_status, "field 'statusImage'");
  }

  @Override public void unbind(T target) {
    target.contactImage = null;
    target.statusImage = null;
  }
}
