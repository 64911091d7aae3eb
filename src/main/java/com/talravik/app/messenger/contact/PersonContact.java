package com.talravik.app.messenger.contact;

import android.os.RemoteException;

import com.talravik.app.messenger.service.status.StatusMode;

/**
 * PersonContact model
 */
public class PersonContact extends AbstractMessengerContact {

    /** person status mode */
    private StatusMode mode;
    /** person status message */
    private String statusMessage;
    /** time the user was last seen (timestamp). */
    private long lastSeen;

    public PersonContact(String jid, String name, StatusMode aMode, String aStatusMessage, long aLastSeen) {
        super(jid, name);
        mode = aMode;
        statusMessage = aStatusMessage;
        lastSeen = aLastSeen;
    }

    public StatusMode getMode() {
        return mode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public long getLastSeen() {
        return lastSeen;
    }
    /** {@inheritDoc} */
    @Override
    public boolean isPerson() {
        return true;
    }
    /** {@inheritDoc} */
    @Override
    public PersonContact asPerson() {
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
    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "ChatEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", mode=" + mode +
                ", statusMessage='" + statusMessage + '\'' +
                ", lastSeen=" + lastSeen +
                '}';
    }
}
