package com.talravik.app.messenger;

/**
 * Callback a bound client registers with the messenger service.
 */
interface ITalravikServiceCallback {

    void connectionStateChanged(int connectionState);

    void onPresenceChanged(String user, int presence);

    void onNewMessage(String user, String message);
}
