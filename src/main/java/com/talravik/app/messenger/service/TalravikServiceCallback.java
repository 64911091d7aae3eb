package com.talravik.app.messenger.service;

/**
 * In-process listener for the events the messenger service reports to its clients.
 */
public interface TalravikServiceCallback {

    void connectionStateChanged(int connectionState);

    void onPresenceChanged(String user, int presence);

    void onNewMessage(String user, String message);
}
