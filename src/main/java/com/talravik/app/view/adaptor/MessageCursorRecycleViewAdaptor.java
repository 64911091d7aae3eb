/*
 * Feeds the conversation list, one Message per row, and switches between a read layout and an
 * unread layout. onBindViewHolder copies the message's user, type, name, text, number, unread
 * count, id, timestamp and matching contact into the holder. The click listener, attached once
 * when the holder is created, reads those bound values back at tap time and opens
 * MessengerActivity with them as extras.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.view_holder.MessageViewHolder;

import java.util.List;

public class MessageCursorRecycleViewAdaptor extends CursorRecycleViewAdaptor<Message, MessageViewHolder> {
    /**
     * The two item-type values serve only as view-type keys that getItemViewType and
     * onCreateViewHolder compare. The two layout constants map those keys to layouts.
     */
    private static final int IN_APP = 1,
            SMS = 2,
            GROUP = 3,
            UNREAD_ITEM_TYPE = 510,
            READ_ITEM_TYPE = 650,
            UNREAD_ITEM_LAYOUT = R.layout.layout_message_item_unread,
            READ_ITEM_LAYOUT = R.layout.layout_message_item;

    public MessageCursorRecycleViewAdaptor(Context context, List<Message> mData) {
        super(context, mData);
        this.mData = mData;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is taken from the message's read flag, so a read message and an unread message
        // never share a recycled holder layout.
        return mData.get(position).isRead() ? READ_ITEM_TYPE : UNREAD_ITEM_TYPE;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than READ_ITEM_TYPE gets the unread layout.
        int layoutId = (viewType == READ_ITEM_TYPE) ? READ_ITEM_LAYOUT : UNREAD_ITEM_LAYOUT;
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        MessageViewHolder holder = new MessageViewHolder(view);
        // The argument is a MessageViewHolder, so this call resolves to the overload declared
        // below and not to the base class's BaseViewHolder version.
        setHolderClickListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        Message message = mData.get(position);
        holder.setCommUser(message.commUser);

        // These type strings are passed unchanged as the "type" extra when the messenger screen is
        // opened.
        if (message.isSMS())
            holder.setType("SMS");
        else
            holder.setType("IN_APP");

        holder.setContactName(message.name, message.senderPhoneNumber);
        holder.setMessage(message.lastMessage);

        //TODO improve this to sort between msisdns and comm users
        holder.setNumber(message.senderPhoneNumber);

        holder.setCounter(message.getUnreadDetailCount());
        holder.setMessageID(String.valueOf(message.getId()));
        holder.setTimeStamp(message.getLastMessageTimeStamp());
        // The lookup result is handed to the holder below, which startMessagerActivity reads.
        Contact contact = Contact.findContactByNumber(message.senderPhoneNumber);

        // The status flag is true exactly when the message is not an SMS.
        holder.setStatus(!message.isSMS());

        holder.setContact(contact);

        // The contact image is given the hash code of the sender's number as its argument.
        holder.updateContactImage(message.senderPhoneNumber.hashCode());

    }


    protected void setHolderClickListener(final MessageViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMessagerActivity(v, holder);
            }
        });
    }

    /**
     * Builds the MessengerActivity intent from the values last bound into the holder. The profile
     * image extras are added only when the holder's contact is non-null.
     */
    private void startMessagerActivity(View v, MessageViewHolder holder) {

        // Uses the clicked view's context to start the activity, not the adaptor's stored context.
        Context context = v.getContext();
        Intent intent = new Intent(context, MessengerActivity.class);

        intent.putExtra("comm_user", holder.getCommUser());
        // The contact name extra comes from the holder's mBoundString field.
        intent.putExtra("contact_name", holder.mBoundString);
        intent.putExtra("native_number", holder.getNumber());

        if (holder.contactImageView.getContact() != null) {
            intent.putExtra("profile_uri", holder.getImageURI());
            intent.putExtra("profile_backup", holder.getBackupImage());
        }

        intent.putExtra("type", holder.getType());

        intent.putExtra("message_id", holder.getMessageID());

        context.startActivity(intent);
    }

    @Override
    public void update(List<Message> newList) {
        // Delegates to the base adaptor's list comparison for the new message list.
        compareAndUpdate(newList);
    }
}
