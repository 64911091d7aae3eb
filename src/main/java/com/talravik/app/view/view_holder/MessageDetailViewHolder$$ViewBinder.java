/*
 * Connects a MessageDetailViewHolder to its layout: bind finds each required view by id and casts
 * it into the matching field, and unbind sets those fields back to null.
 */
package com.talravik.app.view.view_holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class MessageDetailViewHolder$$ViewBinder<T extends MessageDetailViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.tv_message_content, "field 'tvMessageContent'");
    target.tvMessageContent = finder.castView(view, R.id.tv_message_content, "field 'tvMessageContent'");
    view = finder.findRequiredView(source, R.id.tv_timestamp, "field 'tvStamp'");
    target.tvStamp = finder.castView(view, R.id.tv_timestamp, "field 'tvStamp'");
  }

  @Override public void unbind(T target) {
    target.tvMessageContent = null;
    target.tvStamp = null;
  }
}
