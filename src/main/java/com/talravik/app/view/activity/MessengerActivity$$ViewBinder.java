/*
 * Wires MessengerActivity's message box, send button and message list to their layout views
 * through ButterKnife's Finder, and sends taps on the send button to clickSendMessage. bind looks
 * up each view by id, fails if it is missing, and casts it into the matching activity field.
 * unbind clears the same three fields so the activity no longer holds the views.
 */
package com.talravik.app.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

public class MessengerActivity$$ViewBinder<T extends com.talravik.app.view.activity.MessengerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_message_box, "field 'etMessageBox'");
    target.etMessageBox = finder.castView(view, R.id.et_message_box, "field 'etMessageBox'");
    view = finder.findRequiredView(source, R.id.ib_send_message, "field 'ibSendMessage' and method 'clickSendMessage'");
    target.ibSendMessage = finder.castView(view, R.id.ib_send_message, "field 'ibSendMessage'");
    // The listener goes on the send-button view found just above. DebouncingOnClickListener
    // ignores a tap that comes before the previous one has finished on the main thread, so a quick
    // double tap does not send twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickSendMessage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_message_list, "field 'rvMessageList'");
    target.rvMessageList = finder.castView(view, R.id.rv_message_list, "field 'rvMessageList'");
  }

  @Override public void unbind(T target) {
    target.etMessageBox = null;
    target.ibSendMessage = null;
    target.rvMessageList = null;
  }
}
