package com.talravik.app.messenger.contact;

import android.os.RemoteException;

import java.util.Set;

/**
 * Group Chat Entry contact
 */
public class GroupContact extends AbstractMessengerContact {

    private final Set<GroupParticipant> participants;

    /**
     * Constructor
     * @param jid JID
     * @param name Name
     * @param participants Group chat participants
     */
    public GroupContact(String jid, String name, Set<GroupParticipant> participants){
        super(jid, name);
        this.participants = participants;
    }
    /**
     * @return group chat participants
     */
    public Set<GroupParticipant> getParticipants() {
        return participants;
    }
    /** {@inheritDoc} */
    @Override
    public boolean isGroup() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public GroupContact asGroup() {
        return this;
    }
    /** {@inheritDoc} */
    @Override
    public void sendMessage(String message) throws RemoteException {

    }
    /** {@inheritDoc} */
    @Override
    public void sendFile(String fileUIR, String description) throws RemoteException {

    }
}
