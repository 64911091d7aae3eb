/*
 * Shows one message of a conversation. ButterKnife fills the content and time stamp views when the
 * holder is built, and the two setters copy the text and the creation time from a MessageDetail.
 */
package com.talravik.app.view.view_holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.R;
import com.talravik.app.db.MessageDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.tv_message_content)
    TextView tvMessageContent;
    @Bind(R.id.tv_timestamp)
    TextView tvStamp;

    public MessageDetailViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setMessageDetail(MessageDetail messageDetail) {
        tvMessageContent.setText(messageDetail.text);
    }

    public void setTimeStamp(MessageDetail messageDetail) {
        Date date = new Date(messageDetail.timestampCreated);
        // A new formatter is made on each call and uses the default locale and time zone. It gives
        // month/day/year with a twelve-hour clock and an AM/PM marker.
        String time = new SimpleDateFormat("MM/dd/yyyy hh:mma").format(date);
        tvStamp.setText(time);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ButterKnife.unbind(itemView);
    }
}
