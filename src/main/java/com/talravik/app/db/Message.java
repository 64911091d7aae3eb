/*
 * Stores conversation summaries for the current user: the last text, read state and a counter. The
 * individual entries are kept as MessageDetail rows. Both factories build unsaved summaries with
 * fixed initials and an empty comm user and presence. Lookups and the unread count go through find
 * and count, which hide SugarRecord's statics and add a user_id condition. MessageDetail.save
 * keeps lastMessage current by reading getLastMessageDetail and then resaving this record.
 */
package com.talravik.app.db;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.talravik.app.preferences.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Message extends SugarRecord {

    public String senderPhoneNumber;
    //The message channel: SMS, IN_APP or GROUP_IN_APP
    public String type;
    public String commUser;
    public String initials;
    public String lastMessage;
    public String name;
    public String presence;
    /**
     * Holds READ or UNREAD as text, which is what the read = ? condition in getUnreadCount matches
     * against.
     */
    public String read;
    /**
     * A stored counter bumped by incrementCount, separate from getCount, which measures the
     * in-memory detail list.
     */
    public long count;
    public int userId;

    private static final String READ = "read";
    private static final String UNREAD = "unread";

    public static final String SMS = "SMS";
    public static final String IN_APP = "IN_APP";
    public static final String GROUP_IN_APP = "GROUP_IN_APP";

    public Message() {

    }

    /**
     * Creates an unread message without a comm user, holding only the last message text
     */
    public static Message createUnread(String type, String senderPhoneNumber, String name, String lastMessage) {
        // count starts at 1 for the single message supplied.
        return new Message("", senderPhoneNumber, name, "AA", lastMessage, type, "", UNREAD, 1);
    }


    /**
     * Creates a read message without a comm user, holding only the last message text
     */
    public static Message createRead(String type, String senderPhoneNumber, String name, String lastMessage) {
        return new Message("", senderPhoneNumber, name, "AA", lastMessage, type, "", READ, 1);
    }

    public Message(String commUser, String senderPhoneNumber, String name, String initals, String lastMessage, String type, String presence, String read, long count) {
        this.commUser = commUser;
        this.senderPhoneNumber = senderPhoneNumber;
        this.name = name;
        this.initials = initals;
        this.lastMessage = lastMessage;
        this.type = type;
        this.presence = presence;
        this.read = read;
        this.count = count;
    }

    @Ignore
    public List<MessageDetail> messageDetailList = new ArrayList<>();

    /**
     * Gives the last message detail from memory when details are loaded,
     * otherwise looks it up in the database
     */
    public MessageDetail getLastMessageDetail() {
        // When the in-memory list has entries, the last one is used; three loaded details give
        // index 2. With an empty list it queries the database instead, which returns a blank
        // MessageDetail when no rows exist.
        return getCount() > 0 ? messageDetailList.get(getCount() - 1) :
                MessageDetail.findLastMessageByMessageId(getId());
    }

    /**
     * The last message text as stored on this record
     */
    public String getLastMessageText() {
        return lastMessage;
    }

    public Long getLastMessageTimeStamp() {
        // With no details in memory or in the database, this gives 0, the blank detail's default.
        return getLastMessageDetail().timestampCreated;
    }

    /**
     * Finds the first message whose comm user starts with the argument
     */
    public static Message findByCommUser(String commUser) {
        // Appending % makes this a prefix match, and only the first returned row is used.
        List<Message> messageList = find(Message.class, "comm_user like ?", commUser + "%");
        return messageList.isEmpty() ? null : messageList.get(0);
    }

    /**
     * Finds the messages whose sender phone number starts with the argument
     */
    public static List<Message> findBySenderNumber(String phoneNumber) {
        return find(Message.class, "sender_phone_number like ?", phoneNumber + "%");

    }

    public int getCount() {
        return messageDetailList.size();
    }

    public static int getUnreadCount() {
        // Counts summaries, not details, that are marked unread for the current user.
        return (int) Message.count(Message.class, "read = ?", new String[]{Message.UNREAD});
    }

    public int getUnreadDetailCount() {
        return (int) MessageDetail.getUnreadCountById(this.getId());
    }

    public boolean isRead() {
        // A null read value counts as unread.
        return read != null && read.equals(READ);
    }

    public void setUnread() {
        read = UNREAD;
    }

    public void setRead() {
        read = READ;
    }

    public boolean isSMS() {
        // Throws when type is null, unlike isRead.
        return type.equals(SMS);
    }

    public void incrementCount() {
        ++count;
    }

    @Override
    public long save() {
        // userId is taken from preferences on every save.
        userId = Integer.valueOf(Preferences.USER_ID.get());
        return super.save();
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        // Same user_id extension as in ContactDetail.find: the caller's arguments, then the
        // current user id last.
        String[] newArgs = Arrays.copyOf(whereArgs, whereArgs.length + 1);
        newArgs[whereArgs.length] = Preferences.USER_ID.get();
        return SugarRecord.find(type, whereClause + " and user_id = ?", newArgs);
    }

    public static <T> long count(Class<?> type, String whereClause,
                                  String[] whereArgs) {
        // whereArgs must be non-null, since its length is read before the copy.
        String[] newArgs = Arrays.copyOf(whereArgs, whereArgs.length + 1);
        newArgs[whereArgs.length] = Preferences.USER_ID.get();
        return SugarRecord.count(type,whereClause + " and user_id = ?",newArgs);
    }


}
