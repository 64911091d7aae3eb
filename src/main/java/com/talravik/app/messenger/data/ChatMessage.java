/*
 * Holds one chat message as an immutable value: every field is final and set once by the
 * constructor, and the getters return the fields unchanged. Equality and hashing cover all ten
 * fields, so two messages are equal only when sender, group, timestamp, direction, name, body,
 * delivery status, file flag, description and packet id all match.
 */
package com.talravik.app.messenger.data;

public class ChatMessage {
    private final String senderJid;
    private final String groupFromJid;
    private final long date;
    private final int direction;
    private final String senderName;
    private final String body;
    private final int deliveryStatus;


    private final boolean isFile;
    private final String description;
    private final String packetId;

    public ChatMessage(String senderJid, String groupFromJid, long date, int direction,
                       String senderName, String body, int deliveryStatus,
                       boolean isFile, String description, String packetId) {
        this.senderJid = senderJid;
        this.groupFromJid = groupFromJid;
        this.date = date;
        this.direction = direction;
        this.senderName = senderName;
        this.body = body;
        this.deliveryStatus = deliveryStatus;
        this.isFile = isFile;
        this.description = description;
        this.packetId = packetId;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public long getDate() {
        return date;
    }

    public int getDirection() {
        return direction;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getBody() {
        return body;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFile() {
        return isFile;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getGroupFromJid() {
        return groupFromJid;
    }

    /**
     * Because deliveryStatus takes part, the same packet seen before and after a status change
     * compares unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage that = (ChatMessage) o;

        if (date != that.date) return false;
        if (deliveryStatus != that.deliveryStatus) return false;
        if (direction != that.direction) return false;
        if (isFile != that.isFile) return false;
        // Calls equals on each String field of this object, so every String field must be non-null
        // here or a NullPointerException is thrown.
        if (!body.equals(that.body)) return false;
        if (!description.equals(that.description)) return false;
        if (!groupFromJid.equals(that.groupFromJid)) return false;
        if (!packetId.equals(that.packetId)) return false;
        if (!senderJid.equals(that.senderJid)) return false;
        if (!senderName.equals(that.senderName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same field set as equals, combined with the usual multiply-by-31 scheme; like
        // equals, it needs every String field to be non-null.
        int result = senderJid.hashCode();
        result = 31 * result + groupFromJid.hashCode();
        // Folds the 64-bit date into an int by XOR of its high and low halves: for date
        // 0x100000005 the high word 1 XOR the low word 5 gives 4.
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + direction;
        result = 31 * result + senderName.hashCode();
        result = 31 * result + body.hashCode();
        result = 31 * result + deliveryStatus;
        result = 31 * result + (isFile ? 1 : 0);
        result = 31 * result + description.hashCode();
        result = 31 * result + packetId.hashCode();
        return result;
    }
}
