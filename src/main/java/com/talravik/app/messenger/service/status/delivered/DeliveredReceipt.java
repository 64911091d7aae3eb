package com.talravik.app.messenger.service.status.delivered;

import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Delivery receipt sent back for a received message or file: a message delivery receipt
 * (XEP-0184, {@code <received xmlns="urn:xmpp:receipts" id="..."/>}), so that the sender's
 * {@link org.jivesoftware.smackx.receipts.DeliveryReceiptManager} reports it to its listeners.
 */
public class DeliveredReceipt extends DeliveryReceipt {

    /**
     * @param packetId the stanza id of the message being acknowledged
     */
    public DeliveredReceipt(String packetId) {
        super(packetId);
    }
}
