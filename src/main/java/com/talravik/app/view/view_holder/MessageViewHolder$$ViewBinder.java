/*
 * Connects a MessageViewHolder to its layout by looking up the message, name, time stamp and count
 * views by id and storing each in the matching field; unbind nulls all four.
 */
package com.talravik.app.view.view_holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class MessageViewHolder$$ViewBinder<T extends MessageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, and
    // castView does the same if the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.tv_message, "field 'tvMessage'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_timestamp, "field 'tvTimeStamp'");
    target.tvTimeStamp = finder.castView(view, R.id.tv_timestamp, "field 'tvTimeStamp'");
    view = finder.findRequiredView(source, R.id.tv_count, "field 'tvCount'");
    target.tvCount = finder.castView(view, R.id.tv_count, "field 'tvCount'");
  }

  @Override public void unbind(T target) {
    target.tvMessage = null;
    target.tvName = null;
    target.tvTimeStamp = null;
    target.tvCount = null;
  }
}
