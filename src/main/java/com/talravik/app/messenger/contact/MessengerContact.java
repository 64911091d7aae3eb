package com.talravik.app.messenger.contact;

import android.os.RemoteException;

/**
 * Interface defines contact data recipients are allowed to receive.
 *
 * Implementation functionality is restricted to the purpose.
 */
public interface MessengerContact {

    /**
     * Get Jabber Identity for the sender.
     *
     * @return {@code String} Jabber Identity.
     */
    String getJID();

    /**
     * Get peer name.
     *
     * @return {@code String} peer name
     */
    String getName();

    /**
     * Method determines if this entity represents group or person.
     *
     * @return {@code boolean} {@code true} if this entity is group, {@code false} otherwise.
     */
    boolean isGroup();

    /**
     * Coerce the entity to group instance.
     *
     * @return {@code GroupContact} instance
     * @throws IllegalStateException if this entity is not a group
     */
    GroupContact asGroup();

    /**
     * Method determines if this entity represents a person.
     *
     * @return {@code boolean} {@code true} if this entity is a person, {@code false} otherwise.
     */
    boolean isPerson();

    /**
     * Convert to person instance.
     *
     * @return {@code PersonContact} instance
     * @throws IllegalStateException if this entity is not a person
     */
    PersonContact asPerson();

    /**
     * Send message method.
     *
     * @param message message body to send
     */
    void sendMessage(String message) throws RemoteException;

    /**
     * Send file event
     * @param file is File path
     * @param text Text description
     * @throws RemoteException
     */
    void sendFile(String file, String text) throws RemoteException;
}
