/*
 * Finds KeyPadEditText's text field and backspace image in the given source and stores them on the
 * target. It routes backspace taps and long presses to the target's handlers. Unbind nulls both
 * fields so the target no longer holds the views.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class KeyPadEditText$$ViewBinder<T extends KeyPadEditText> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_main_text, "field 'etMainText'");
    target.etMainText = finder.castView(view, R.id.et_main_text, "field 'etMainText'");
    view = finder.findRequiredView(source, R.id.ib_dialpad_backspace, "field 'backspace', method 'onBackspaceClicked', and method 'onBackspaceLongClicked'");
    target.backspace = finder.castView(view, R.id.ib_dialpad_backspace, "field 'backspace'");
    // Taps go through a debouncing listener, which drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackspaceClicked(p0);
      }
    });
    // The long-press listener returns the target's result, so the target decides whether the press
    // is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBackspaceLongClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.etMainText = null;
    target.backspace = null;
  }
}
