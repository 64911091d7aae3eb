/*
 * Connects the twelve dial-pad keys, rl_dialpad_0 through rl_dialpad_11, to the fragment's
 * handlers. Each key gets a debounced click listener that casts the clicked view to RelativeLayout
 * and passes it to onDialPadClicked. Key 0 also gets a long-click listener routed to
 * onZeroButtonLongPress. The anonymous listeners capture finder and target, which is why both
 * parameters are final. Nothing is stored on the target.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class BaseDialPadFragment$$ViewBinder<T extends BaseDialPadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Key 0 is looked up once and given two listeners, one for a tap and one for a long press.
    // findRequiredView fails with this description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.rl_dialpad_0, "method 'onDialPadClicked' and method 'onZeroButtonLongPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam turns the listener's View argument into the RelativeLayout the handler
        // expects. The method names and indices only feed its error message when the cast fails.
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        // The handler's boolean is passed straight back to Android; true marks the long press as
        // consumed, so no click follows it.
        return target.onZeroButtonLongPress(finder.<RelativeLayout>castParam(p0, "onLongClick", 0, "onZeroButtonLongPress", 0));
      }
    });
    // Keys 1 to 11 repeat the same click wiring and get no long-press listener.
    view = finder.findRequiredView(source, R.id.rl_dialpad_1, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_2, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_3, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_4, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_5, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_6, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_7, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_8, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_9, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_10, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_dialpad_11, "method 'onDialPadClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDialPadClicked(finder.<RelativeLayout>castParam(p0, "doClick", 0, "onDialPadClicked", 0));
      }
    });
  }

  /**
   * Empty because bind assigns no fields on the target.
   */
  @Override public void unbind(T target) {
  }
}
