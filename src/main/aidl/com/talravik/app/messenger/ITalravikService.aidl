package com.talravik.app.messenger;

import com.talravik.app.messenger.ITalravikServiceCallback;

/**
 * The messenger service's interface for bound clients.
 */
interface ITalravikService {

    void connect();

    void disconnect();

    void addUser(String chatEntryID, String chatEntryName);

    void removeUser(String user);

    void markAsViewed(String user, String messageID);

    void sendMessage(String user, String message);

    void resendFailedMessages();

    void sendFile(String chatEntryID, String uri, String description);

    int getPresence(String user);

    void removeUserFromGroup(String groupId, String chatEntryID);

    void addUserToGroup(String groupId, String chatEntryID);

    void removeGroup(String groupId);

    String createGroup(String groupName);

    void sendMessageToGroup(String groupID, String message);

    void sendFileToGroup(String groupID, String uri, String description);

    void leaveGroup(String groupId);

    boolean isAuthenticated();

    void registerServiceCallback(ITalravikServiceCallback cb);

    void unregisterServiceCallback(ITalravikServiceCallback cb);
}
