package com.talravik.app.messenger.service.status.seen;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

/**
 * Seen receipt: tells the sender that the user has viewed a message. It is sent as a chat marker
 * (XEP-0333, {@code <displayed xmlns="urn:xmpp:chat-markers:0" id="..."/>}) carrying the id of the
 * viewed message.
 */
public class SeenReceipt implements ExtensionElement {

    public static final String ELEMENT = "displayed";
    public static final String NAMESPACE = "urn:xmpp:chat-markers:0";

    /** id of the viewed message */
    private final String id;

    /**
     * @param messageID the stanza id of the viewed message
     */
    public SeenReceipt(String messageID) {
        this.id = messageID;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }

    /**
     * Reads a received seen receipt, so that listeners get its id.
     */
    public static class Provider extends ExtensionElementProvider<SeenReceipt> {

        @Override
        public SeenReceipt parse(XmlPullParser parser, int initialDepth) {
            return new SeenReceipt(parser.getAttributeValue("", "id"));
        }
    }
}
