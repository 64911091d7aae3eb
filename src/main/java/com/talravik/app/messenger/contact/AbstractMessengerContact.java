package com.talravik.app.messenger.contact;

/**
 * Base class for simple and group contact implementations
 */
abstract class AbstractMessengerContact implements MessengerContact {

    /** contact id */
    protected final String id; // TODO: rename to jid (use accessor getJID)
    /** contact name */
    protected final String name;

    protected AbstractMessengerContact(String id, String name) {
        this.id = id;
        this.name = name;
    }
    /** {@inheritDoc} */
    @Override
    public String getJID() {
        return id;
    }
    /** {@inheritDoc} */
    @Override
    public String getName() {
        return name;
    }
    /** {@inheritDoc} */
    @Override
    public boolean isGroup() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public GroupContact asGroup() {
        throw new IllegalStateException();
    }
    /** {@inheritDoc} */
    @Override
    public boolean isPerson() {
        return false;
    }
    /** {@inheritDoc} */
    @Override
    public PersonContact asPerson() {
        throw new IllegalStateException();
    }
}
