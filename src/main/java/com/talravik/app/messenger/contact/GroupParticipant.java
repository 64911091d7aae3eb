package com.talravik.app.messenger.contact;

/**
 * Member of a group chat.
 */
public class GroupParticipant {
    private final String jid;
    private final String alias;

    public GroupParticipant(String jid, String alias) {
        this.jid = jid;
        this.alias = alias;
    }

    public String getJid() {
        return jid;
    }

    public String getAlias() {
        return alias;
    }
}
