/*
 * Feeds a single conversation, one MessageDetail per row. getItemViewType sorts each row into one
 * of three kinds: sent by the user, from another sender with a picture, or from another sender
 * without one. It does this by comparing the row's sender with the stored comm user and with the
 * sender of the previous row. onCreateViewHolder uses a "to" layout for the user's own messages
 * and a "from" layout otherwise, and binding passes the detail and its timestamp to the holder.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talravik.app.R;
import com.talravik.app.db.MessageDetail;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.view_holder.MessageDetailViewHolder;

import java.util.List;

public class MessageDetailCursorRecycleViewAdaptor
        extends CursorRecycleViewAdaptor<MessageDetail, RecyclerView.ViewHolder> {

    /**
     * The values are only view-type keys that getItemViewType returns and onCreateViewHolder
     * compares.
     */
    private static final int FROM_OTHER_PICTURE = 1,
            FROM_OTHER_NO_PICTURE = 2,
            FROM_ME = 3;

    public MessageDetailCursorRecycleViewAdaptor(Context context, List<MessageDetail> mData) {
        super(context, mData);
        this.mData = mData;
    }

    @Override
    public int getItemViewType(int position) {
        // The previous sender stays null for position 0, so the first message from someone else
        // always gets the picture form.
        String previousCommUser = null;

        if (position > 0)
            previousCommUser = mData.get(position - 1).senderCommUser;

        // Own messages are found by a prefix match against the stored comm user, and that check
        // runs before the previous-row check. Example: senders [A, A, B], none of them the user,
        // give types PICTURE, NO_PICTURE, PICTURE.
        String senderCommUser = mData.get(position).senderCommUser;

        // consecutive messages from the same sender show the picture only once
        return (senderCommUser.startsWith(Preferences.COMM_USER.get())) ? FROM_ME : (previousCommUser != null && previousCommUser.equals(senderCommUser))
                ? FROM_OTHER_NO_PICTURE : FROM_OTHER_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view;
        // Both branches build the same holder class, so only the inflated layout differs by type.
        if (viewType == FROM_ME) {
            view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_message_to, parent, false);

            return new MessageDetailViewHolder(view);
        } else {
            view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_message_from, parent, false);

            return new MessageDetailViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast to MessageDetailViewHolder, which is the only holder type that
        // onCreateViewHolder returns.
        MessageDetail messageDetail = mData.get(position);

        ((MessageDetailViewHolder) holder).setMessageDetail(messageDetail);
        ((MessageDetailViewHolder) holder).setTimeStamp(messageDetail);

        if (holder.getItemViewType() == FROM_ME) {
        }
    }

    @Override
    public void update(List<MessageDetail> newList) {
        // Delegates to the base adaptor's list comparison for the new detail list.
        compareAndUpdate(newList);
    }
}
