package com.talravik.app.messenger.service;

/**
 * States of the XMPP session that {@link SmackSession} reports to its
 * {@link SmackSession.SmackSessionStateCallback}.
 */
public enum ConnectionState {

    /** not connected, or the connection was closed */
    DISCONNECTED,
    /** logged in: the chat, multi user chat and file transfer managers can be used */
    AUTHENTICATED,
    /** roster and presence are up: the session is fully usable */
    ONLINE
}
