/*
 * Stores the individual messages of a conversation, with sender, text, timestamps and direction,
 * for the current user. Entries are fetched by parent id in timestamp_created order, so the last
 * list element is the newest. save writes the entry, then copies the latest detail's text into the
 * parent Message and saves the parent too, so message must be set before saving.
 */
package com.talravik.app.db;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.talravik.app.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class MessageDetail extends SugarRecord {
    public Message message;
    /**
     * The parent is held both as the Message relation and as this plain long. findByMessage
     * queries the message column, while findByMessageId and the counts query messageid.
     */
    public long message_id;
    public String senderCommUser;
    public String text;
    public long timestampCreated;
    public long timestampSent;
    public long timestampReceived;
    public long timestampDelivered;
    public long timestampRead;
    public int type;
    public int userId;
    @Ignore
    public static int INBOUND_TYPE = 0;
    @Ignore
    public static int OUTBOUND_TYPE = 1;

    public MessageDetail() {

    }

    public MessageDetail(long message_id, String senderCommUser, String text, Long timestampCreated, int type) {
        this.message_id = message_id;
        this.senderCommUser = senderCommUser;
        this.text = text;
        this.timestampCreated = timestampCreated;
        this.type = type;
    }

    public static MessageDetail createOutbound(long message_id, String senderCommUser, String text, Long timestampCreated) {
        return new MessageDetail(message_id, senderCommUser, text, timestampCreated, OUTBOUND_TYPE);
    }

    public static MessageDetail createInbound(long message_id, String senderCommUser, String text, Long timestampCreated) {
        return new MessageDetail(message_id, senderCommUser, text, timestampCreated, INBOUND_TYPE);
    }

    public static List<MessageDetail> findByMessage(long messageId) {
        // The trailing arguments are groupBy, orderBy and limit, so results come oldest first by
        // timestamp_created with no limit.
        return MessageDetail.find(MessageDetail.class, "message = ?", new String[]{String.valueOf(messageId)}, null, "timestamp_created", null);
    }

    public static List<MessageDetail> findByMessageId(long messageId) {
        return MessageDetail.find(MessageDetail.class, "messageid = ?", new String[]{String.valueOf(messageId)}, null, "timestamp_created", null);
    }

    public static List<MessageDetail> findByCommUser(String commUser) {
        List<MessageDetail> messageDetailList = new ArrayList<>();
        Message message = Message.findByCommUser(commUser);
        if (message != null) {
            messageDetailList = MessageDetail.findByMessage(message.getId());
        }
        return messageDetailList;
    }

    public static MessageDetail findLastMessageByMessageId(long messageId) {
        List<MessageDetail> messageDetailList = findByMessageId(messageId);
        // An empty result yields a blank MessageDetail rather than null, with null text and 0
        // timestamps, so callers can read fields without a null check.
        return messageDetailList.isEmpty() ? new MessageDetail() : messageDetailList.get(messageDetailList.size() - 1);
    }

    public static long getCountById(long messageId) {
        return MessageDetail.count(MessageDetail.class, "messageid = ?", new String[]{String.valueOf(messageId)});
    }

    public static long getUnreadCountById(long messageId) {
        // A timestamp_read of 0 marks an entry as not yet read.
        return MessageDetail.count(MessageDetail.class, "messageid = ? and timestamp_read = 0", new String[]{String.valueOf(messageId)});
    }

    @Override
    public long save() {
        userId = Integer.valueOf(Preferences.USER_ID.get());
        // The row is written first so that a database lookup of the last detail can include it.
        // When the parent's in-memory list is non-empty, that list is used instead.
        long currentDetailSaveId = super.save();
        // Throws if message is null.
        MessageDetail latestDetail = this.message.getLastMessageDetail();
        message.lastMessage = latestDetail.text;
        message.save();
        return currentDetailSaveId;
    }


}
