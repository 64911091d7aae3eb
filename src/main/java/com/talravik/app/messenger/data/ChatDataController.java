package com.talravik.app.messenger.data;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.talravik.app.TalraVikApp;
import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.db.MessageDetail;
import com.talravik.app.events.InAppMessageEvent;
import com.talravik.app.messenger.utils.Logger;
import com.talravik.app.messenger.utils.XMPPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat data controller
 */
public class ChatDataController {

    // log tag
    private static final String TAG = ChatDataController.class.getSimpleName();
    private static volatile ChatDataController instance;

    // message direction
    public static final int INCOMING = 0;
    public static final int OUTGOING = 1;

    // delivery status values
    public static final int DS_NEW = 0;
    public static final int DS_SENT = 1;
    public static final int DS_DELIVERED = 2;
    public static final int DS_SEEN = 3;
    public static final int DS_FAILED = 4;

    // message query constants
    public static final String[] PROJECTION_GET_ALL_DATA = {ChatContentProvider.ChatConstants._ID,
            ChatContentProvider.ChatConstants.GROUP_FROM_JID, ChatContentProvider.ChatConstants.DATE,
            ChatContentProvider.ChatConstants.DIRECTION, ChatContentProvider.ChatConstants.JID,
            ChatContentProvider.ChatConstants.NAME, ChatContentProvider.ChatConstants.BODY,
            ChatContentProvider.ChatConstants.IS_FILENAME, ChatContentProvider.ChatConstants.DELIVERY_STATUS,
            ChatContentProvider.ChatConstants.PACKET_ID, ChatContentProvider.ChatConstants.DESCRIPTION};

    // messages listeners
    private Set<ChatDataListener> listeners = new LinkedHashSet<ChatDataListener>();

    // unread messages count
    private Map<String, Integer> unreadCounters = new HashMap<>();

    // content resolver
    private ContentResolver contentResolver = null;

    private static final String SEND_OFFLINE_SELECTION = ChatContentProvider.ChatConstants.DIRECTION + " = " + ChatDataController.OUTGOING
            + " AND (" + ChatContentProvider.ChatConstants.DELIVERY_STATUS + " = " + ChatDataController.DS_NEW + " OR "
            + ChatContentProvider.ChatConstants.DELIVERY_STATUS + " = " + ChatDataController.DS_FAILED + ")";

    private static final String[] SEND_OFFLINE_PROJECTION = new String[]{ChatContentProvider.ChatConstants._ID,
            ChatContentProvider.ChatConstants.JID,
            ChatContentProvider.ChatConstants.GROUP_FROM_JID,
            ChatContentProvider.ChatConstants.NAME, ChatContentProvider.ChatConstants.BODY,
            ChatContentProvider.ChatConstants.IS_FILENAME, ChatContentProvider.ChatConstants.DATE,
            ChatContentProvider.ChatConstants.PACKET_ID, ChatContentProvider.ChatConstants.DESCRIPTION};

    /**
     * Message processor
     */
    public interface MessageProcessor {
        void processMessageInner(String toJid, String groupFromJid, String body, long date, String packetId);
        void processFileInner(String jid, String fileName, String description, String groupFromId);
    }

    /**
     * Constructor
     */
    private ChatDataController() {


        contentResolver = TalraVikApp.context().getContentResolver();

        // register observer on chat content changed
        contentResolver.registerContentObserver(ChatContentProvider.CONTENT_URI,
                true, new ChatObserver());
    }

    /**
     * Singleton
     *
     * @return ChatDataController instance
     */
    public static ChatDataController getInstance() {
        if (instance == null) {
            synchronized (ChatDataController.class) {
                if (instance == null) {
                    instance = new ChatDataController();
                }
            }
        }
        return instance;
    }

    /**
     * Register chat data listener
     */
    public void registerChatDataListener(ChatDataListener chatDataListener) {
        synchronized (listeners) {
            listeners.add(chatDataListener);
        }
    }

    /**
     * Unregister chat data listener
     */
    public void unregisterChatDataListener(ChatDataListener chatDataListener) {
        synchronized (listeners) {
            listeners.remove(chatDataListener);
        }
    }

    /**
     * Retrieve all messages for a given entry ID
     *
     * @param chatEntryID id
     * @return {@code List<ChatMessage>} messages list
     */
    public List<ChatMessage> getAllMessages(String chatEntryID) {
        List<ChatMessage> allMessages = new ArrayList<>();
        final String SELECTION = ChatContentProvider.ChatConstants.JID + " = ?";

        Cursor cursor = TalraVikApp.context().getContentResolver().query(
                ChatContentProvider.CONTENT_URI, PROJECTION_GET_ALL_DATA, SELECTION,
                new String[]{chatEntryID}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long dateMilliseconds = cursor
                        .getLong(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DATE));
                String body = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.BODY));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.NAME));
                boolean isFile = (cursor.getInt(cursor
                        .getColumnIndex(ChatContentProvider.ChatConstants.IS_FILENAME)) == 1) ? true
                        : false;
                int direction = cursor.getInt(cursor
                        .getColumnIndex(ChatContentProvider.ChatConstants.DIRECTION));
                String jid = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.JID));
                String groupFromJid = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.GROUP_FROM_JID));
                int delivery_status = cursor
                        .getInt(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DELIVERY_STATUS));
                String packetID = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.PACKET_ID));
                final String description = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DESCRIPTION));
                allMessages.add(new ChatMessage(jid, groupFromJid, dateMilliseconds, direction,
                        name, body, delivery_status, isFile, description, packetID));
            }
            cursor.close();
        }
        return allMessages;
    }

    /**
     * Retrieves database cursor for all messages for a given chat entry ID
     *
     * @param chatEntryID unique chat ID
     * @return all messages database cursor
     */
    public Cursor getAllMessagesInCursor(String chatEntryID) {
        return TalraVikApp
                .context()
                .getContentResolver()
                .query(ChatContentProvider.CONTENT_URI,
                        PROJECTION_GET_ALL_DATA,
                        ChatContentProvider.ChatConstants.JID + "=?",
                        new String[]{chatEntryID}, null);
    }

    /**
     * Retrieve portion of messages from database
     *
     * @param chatEntryID    unique chat ID
     * @param numberToGet    number of messages to get
     * @param itemsOffsetMax database items offset
     * @return the resulting portion of data in the form of {@code List<ChatMessage>}
     */
    public List<ChatMessage> getPageOfData(String chatEntryID,
                                           int numberToGet, int itemsOffsetMax) {
        List<ChatMessage> allMessages = new ArrayList<>();
        Cursor cursor = TalraVikApp
                .context()
                .getContentResolver()
                .query(ChatContentProvider.CONTENT_URI,
                        PROJECTION_GET_ALL_DATA,
                        ChatContentProvider.ChatConstants.JID + "=?",
                        new String[]{chatEntryID},
                        ChatContentProvider.ChatConstants._ID + " LIMIT "
                                + numberToGet + " OFFSET " + itemsOffsetMax);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long dateMilliseconds = cursor
                        .getLong(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DATE));
                String body = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.BODY));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.NAME));
                boolean isFile = (cursor.getInt(cursor
                        .getColumnIndex(ChatContentProvider.ChatConstants.IS_FILENAME)) == 1) ? true
                        : false;
                int direction = cursor.getInt(cursor
                        .getColumnIndex(ChatContentProvider.ChatConstants.DIRECTION));
                String jid = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.JID));
                String groupFromJid = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.GROUP_FROM_JID));
                int delivery_status = cursor
                        .getInt(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DELIVERY_STATUS));
                String packetID = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.PACKET_ID));
                String description = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DESCRIPTION));
                allMessages.add(new ChatMessage(jid, groupFromJid, dateMilliseconds, direction,
                        name, body, delivery_status, isFile, description, packetID));
            }
            cursor.close();
        }
        return allMessages;
    }

    /**
     * Retrieve messages count
     *
     * @param chatEntryID id
     * @return int total messages count associated with this object
     */
    public int getMessagesCount(String chatEntryID) {
        final String[] PROJECTION = new String[]{"count(*)"};
        final String SELECTION = ChatContentProvider.ChatConstants.JID + " = ?";
        Cursor cursor = TalraVikApp
                .context()
                .getContentResolver()
                .query(ChatContentProvider.CONTENT_URI, PROJECTION, SELECTION,
                        new String[]{chatEntryID}, null);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Get unread messages count
     *
     * @return {@code Map<String, Integer>} unread messages count per JID
     */
    public Map<String, Integer> getUnreadMessagesStats() {

        if (unreadCounters == null || unreadCounters.isEmpty()) {
            unreadCounters = loadUnreadCounters();
        }
        return unreadCounters;
    }

    /**
     * Gets unread messages count
     *
     * @return int total unread messages count
     */
    public int getUnreadMessagesCount() {
        unreadCounters = getUnreadMessagesStats();
        Iterator<Map.Entry<String, Integer>> iter = unreadCounters.entrySet().iterator();
        int count = 0;

        while (iter.hasNext()) {
            count += iter.next().getValue();
        }
        return count;
    }

    /**
     * Saves a chat message; only incoming messages are stored.
     *
     * @param direction       message direction: incoming or outgoing
     * @param JID             user JID
     * @param groupFromJID    group user JID
     * @param name            user name
     * @param body            data body
     * @param isFilename      is file name indicator
     * @param delivery_status message delivery status
     * @param ts              message creation date in milliseconds
     * @param description     message description
     * @param packetID        unique packet ID
     */
    public void saveChatMessage(int direction, String JID,
                                String groupFromJID, String name, String body, boolean isFilename,
                                int delivery_status, long ts, String description, String packetID) {

        Logger.v(TAG, "saveChatMessage :: to = " + JID + "; body = " + body);

        if (direction != OUTGOING) { // incoming message part

            Message message = Message.findByCommUser(XMPPHelper.getCommUserFromJID(JID));

            if (message == null) {
                // create message
                String commUser = XMPPHelper.getCommUserFromJID(JID);
                if (groupFromJID != null) {
                    // a group has no contact: the conversation is named by its room
                    message = Message.createRead(Message.GROUP_IN_APP, "", commUser, body);
                } else {
                    Contact contact = Contact.findByCommUser(commUser);
                    message = Message.createRead(Message.IN_APP, contact.getDefaultNumber(), contact.name, body);
                }
                message.commUser = commUser;
            }

            message.lastMessage = body;
            message.save();

            // store message details
            MessageDetail messageDetail = new MessageDetail();
            messageDetail.text = body;
            messageDetail.timestampCreated = ts;
            messageDetail.message = message;
            messageDetail.message_id = message.getId();
            // in a group the sender is the member, not the room
            messageDetail.senderCommUser = groupFromJID != null ? groupFromJID : JID;
            messageDetail.save();

            TalraVikApp.bus().post(new InAppMessageEvent(InAppMessageEvent.RELOAD_MESSAGES));

        }
    }

    /**
     * Change message delivery status
     *
     * @param messageID unique message ID
     * @param newStatus new message status
     * @return always {@code true}
     */
    public boolean changeMessageDeliveryStatus(String messageID, int newStatus) {

        Logger.v(TAG, "changeMessageDeliveryStatus :: message ID = " + messageID + "; new status = " + newStatus);

        return true;
    }

    /**
     * Process not delivered messages
     *
     * @param messageProcessor messages processor
     */
    public void processNotDeliveredMessages(MessageProcessor messageProcessor) {
        Logger.v(TAG, "processNotDeliveredMessages :: messageProcessor = " + messageProcessor);
    }

    /**
     * Gets chat message
     */
    private ChatMessage getChatMessage(String packetId) {
        ChatMessage chatMessage = null;
        final String SELECTION = ChatContentProvider.ChatConstants.PACKET_ID
                + " = ?";
        Cursor cursor = TalraVikApp.context().getContentResolver()
                .query(ChatContentProvider.CONTENT_URI,
                        PROJECTION_GET_ALL_DATA, SELECTION, new String[]{packetId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long dateMilliseconds = cursor
                        .getLong(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DATE));
                String body = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.BODY));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.NAME));
                boolean isFile = (cursor.getInt(cursor
                        .getColumnIndex(ChatContentProvider.ChatConstants.IS_FILENAME)) == 1) ? true
                        : false;
                int direction = cursor.getInt(cursor
                        .getColumnIndex(ChatContentProvider.ChatConstants.DIRECTION));
                String jid = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.JID));
                String groupFromJid = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.GROUP_FROM_JID));
                int delivery_status = cursor
                        .getInt(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DELIVERY_STATUS));
                String packetID = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.PACKET_ID));
                String description = cursor
                        .getString(cursor
                                .getColumnIndex(ChatContentProvider.ChatConstants.DESCRIPTION));
                chatMessage = new ChatMessage(jid, groupFromJid, dateMilliseconds, direction,
                        name, body, delivery_status, isFile, description, packetID);
            }
            cursor.close();
        }
        return chatMessage;
    }

    /**
     * Load unread counters
     *
     * @return {@code Map<String, Integer>} for unread counters
     */
    private Map<String, Integer> loadUnreadCounters() {
        Map<String, Integer> unreadCounters = new HashMap<>();
        final String[] PROJECTION = new String[]{ChatContentProvider.ChatConstants.JID, "count(*)"};
        // the closing/opening parentheses smuggle a GROUP BY into the provider's WHERE clause
        final String SELECTION = ChatContentProvider.ChatConstants.DIRECTION + " = "
                + INCOMING + " AND " + ChatContentProvider.ChatConstants.DELIVERY_STATUS + " = "
                + DS_NEW + " ) GROUP BY ( " + ChatContentProvider.ChatConstants.JID;
        Cursor cursor = TalraVikApp.context().getContentResolver()
                .query(ChatContentProvider.CONTENT_URI, PROJECTION, SELECTION, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                unreadCounters.put(cursor.getString(0), cursor.getInt(1));
            }
            cursor.close();
        }
        return unreadCounters;
    }

    /**
     * Notify data changed
     */
    private void notifyDataChanged() {
        synchronized (listeners) {
            for (final ChatDataListener listener : listeners) {
                listener.onChatDataChanged(unreadCounters);
            }
        }
    }

    /**
     * Database observer
     */
    private class ChatObserver extends ContentObserver {

        /**
         * Default constructor
         */
        public ChatObserver() {
            super(new Handler());
        }

        /**
         * Database data changed observer callback
         */
        @Override
        public void onChange(boolean selfChange) {

            Logger.v(TAG, "ChatObserver :: onChange: " + selfChange);

            unreadCounters = loadUnreadCounters();
            notifyDataChanged();
        }
    }

    /**
     * Chat data listener interface
     */
    public interface ChatDataListener {

        void onChatDataChanged(Map<String, Integer> unreadCounters);
    }
}
