/*
 * Wires the in-call screen's four buttons to the fragment. Each required view is looked up by id
 * and given a debouncing click listener. That listener casts the clicked view to the handler's
 * parameter type and calls the matching handler. It then resolves the default and active button
 * colors from the source's resources and writes them into the fragment's color fields. unbind
 * clears nothing because no view references are stored on the fragment.
 */
package com.talravik.app.view.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class InCallAcceptedFragment$$ViewBinder<T extends com.talravik.app.view.fragment.InCallAcceptedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_end_call, "method 'onEndCallButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ImageButton, the type onEndCallButtonClicked
        // declares; the other three handlers take RelativeLayout.
        target.onEndCallButtonClicked(finder.<ImageButton>castParam(p0, "doClick", 0, "onEndCallButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.btn_mute, "method 'onMuteButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteButtonClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onMuteButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.btn_speaker, "method 'onSpeakerButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeakerButtonClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onSpeakerButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.btn_keypad, "method 'onKeyPadButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyPadButtonClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onKeyPadButtonClicked", 0));
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // The colors are read once at bind time, so updateButtonColor compares label colors against
    // these fixed integer values.
    target.DEFAULT_BUTTON_COLOR = res.getColor(R.color.md_black_1000_transparent90);
    target.ACTIVE_BUTTON_COLOR = res.getColor(R.color.md_black_1000);
  }

  @Override public void unbind(T target) {
  }
}
