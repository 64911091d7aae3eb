/*
 * Connects ProfileActivity's toolbar and its name, birthday and gender fields to layout views by
 * id through ButterKnife's Finder, failing on any missing id. It also routes two clicks: the
 * birthday view opens the date picker, and the save button posts the profile. unbind sets the four
 * fields back to null.
 */
package com.talravik.app.view.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class ProfileActivity$$ViewBinder<T extends com.talravik.app.view.activity.ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'name'");
    target.name = finder.castView(view, R.id.et_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.et_birthday, "field 'birthday' and method 'onBirthdayEditClicked'");
    target.birthday = finder.castView(view, R.id.et_birthday, "field 'birthday'");
    // DebouncingOnClickListener ignores a tap that arrives before the previous one has been
    // handled, so the picker is not opened twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBirthdayEditClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.et_gender, "field 'gender'");
    target.gender = finder.castView(view, R.id.et_gender, "field 'gender'");
    // The save button gets a click handler but no field, which is why unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.btn_save_profile, "method 'onSaveProfileButtonPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveProfileButtonPressed();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.name = null;
    target.birthday = null;
    target.gender = null;
  }
}
