/*
 * Binds a message-thread row that also carries the base contact label and image. ButterKnife fills
 * four TextViews in the constructor, and the setters write the sender, message text, count and
 * time into them. The id, number, type and user strings are only stored here for callers that
 * handle the row later. setContactName also sets mBoundString so the base class can pass that
 * label to the detail screen.
 */
package com.talravik.app.view.view_holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.R;
import com.talravik.app.util.DateUtil;

import java.util.Date;

public class MessageViewHolder extends BaseViewHolder {
    @Bind(R.id.tv_message)
    TextView tvMessage;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_timestamp)
    TextView tvTimeStamp;
    @Bind(R.id.tv_count)
    TextView tvCount;
    private String messageid;
    private String number;
    private String type;
    private String commUser;

    public MessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);


    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMessageID() {
        return messageid;
    }

    public void setMessageID(String messageid) {
        this.messageid = messageid;
    }

    public void setCommUser(String user) {
        this.commUser = user;
    }

    public String getCommUser() {
        return this.commUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setContactName(String name, String senderNumber) {
        String mainText;
        // A null name falls back to the sender's number, so the detail screen opens with whatever
        // label the row shows.
        if (name != null) {
            mainText = name;
        } else {
            mainText = senderNumber;
        }
        tvName.setText(mainText);
        setmBoundString(mainText);
    }


    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setCounter(int count) {
        // A zero or negative count clears tvCount. A positive one shows as "(3)".
        if (count > 0) {
            tvCount.setText(String.format("(%s)", count));
        } else {
            tvCount.setText("");
        }
    }

    public void setTimeStamp(Long time) {
        // A null time leaves tvTimeStamp unchanged, so a recycled row keeps whatever time it
        // showed before.
        if (time != null) {
            Date date = new Date(time);

            tvTimeStamp.setText(DateUtil.getDeviceRelativeTimeString(getContext(), date));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // This unbinding runs only when the garbage collector finalizes the holder, not when the
        // row is recycled.
        ButterKnife.unbind(itemView);
    }
}
