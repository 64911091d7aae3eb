package com.talravik.app.messenger.view;

import android.widget.BaseAdapter;

import com.talravik.app.messenger.contact.MessengerContact;
import com.talravik.app.messenger.data.ChatDataController;
import com.talravik.app.messenger.data.ChatMessage;

import java.util.List;

/**
 * List adapter over the chat messages with one contact or group, read from the chat store.
 * Subclasses make the rows; there are two row types (own and other messages). The messages are
 * read again whenever the data set is reported changed.
 */
public abstract class AbstractChatMessageAdapter extends BaseAdapter {

    /** the contact or group whose messages are shown */
    private final MessengerContact participant;
    /** the messages, oldest first */
    private List<ChatMessage> messages;

    public AbstractChatMessageAdapter(MessengerContact participant) {
        this.participant = participant;
        this.messages = loadMessages();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        messages = loadMessages();
        super.notifyDataSetChanged();
    }

    private List<ChatMessage> loadMessages() {
        return ChatDataController.getInstance().getAllMessages(participant.getJID());
    }
}
