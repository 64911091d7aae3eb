/*
 * Runs as an Android service that keeps one XMPP session through a SmackSession and bridges it to
 * the app in two ways: over the ITalravikService binder stub and through the app's event bus. Most
 * stub calls, and several incoming callbacks, are packed into android.os.Message objects and
 * queued by perform() to one private looper thread, whose handleMessage does the network work.
 * Incoming one-to-one chat, group, file, presence, roster and receipt callbacks update
 * ChatDataController and RosterDataController. onSessionStateChanged attaches the listeners once
 * authenticated and detaches them on disconnect. On disconnect it also schedules an AlarmManager
 * broadcast that restarts connection attempts with a doubling delay.
 */
package com.talravik.app.messenger.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.talravik.app.TalraVikApp;
import com.talravik.app.events.InAppMessageEvent;
import com.talravik.app.messenger.Constants;
import com.talravik.app.messenger.ITalravikService;
import com.talravik.app.messenger.ITalravikServiceCallback;
import com.talravik.app.messenger.TalravikMessengerConfig;
import com.talravik.app.messenger.data.ChatDataController;
import com.talravik.app.messenger.data.RosterDataController;
import com.talravik.app.messenger.service.status.delivered.DeliveredReceipt;
import com.talravik.app.messenger.service.status.seen.SeenReceipt;
import com.talravik.app.messenger.utils.Logger;
import com.talravik.app.messenger.utils.NotificationsEventsDispatcher;
import com.talravik.app.messenger.utils.XMPPHelper;
import com.talravik.app.preferences.Preferences;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.jxmpp.util.XmppStringUtils;

/**
 * A service which acting as a bridge between the UI and {@link org.jivesoftware.smack.chat.ChatManager},
 * {@link org.jivesoftware.smackx.muc.MultiUserChatManager}.
 */

public class XmppService extends Service implements SmackSession.SmackSessionStateCallback,
        ChatMessageListener, ChatManagerListener, RosterListener, ReceiptReceivedListener, ChatDataController.MessageProcessor,
        FileTransferListener, MessageListener, PresenceListener, InvitationListener {

    private static final String TAG = XmppService.class.getSimpleName();

    /**
     * First reconnect delay in seconds; onSessionStateChanged doubles it after each disconnect and
     * resets it on ONLINE.
     */
    private static final int RECONNECT_AFTER = 5;
    /**
     * Cap on the reconnect delay, in seconds (600, i.e. ten minutes).
     */
    private static final int RECONNECT_MAXIMUM = 10*60;
    /**
     * Action of the broadcast that the reconnect alarm fires; alarmReceiver is registered for
     * exactly this action in setupReconnectReceiver.
     */
    private static final String RECONNECT_ALARM = "com.talravik.app.RECONNECT_ALARM";
    /**
     * Action that ReconnectAlarmReceiver puts on the intent it sends to this service;
     * onStartCommand reacts only to this action.
     */
    private static final String ACTION_RECONNECT = "com.talravik.app.TalravikXmppService_Reconnect";

    public static final String ACTION_START = "com.talravik.app.XmppServiceOld";


    /**
     * Values of android.os.Message.what, each handled by one case in HandlerThread.handleMessage;
     * codes 1 to 13 must stay distinct.
     */
    private static final int MSG_CREATE_MULTI_USER_CHAT = 1;
    private static final int MSG_UPDATE_PRESENCE = 2;
    private static final int MSG_ADD_USER = 3;
    private static final int MSG_REMOVE_USER = 4;
    private static final int MSG_UPDATE_PRESENCE_REQUEST = 5;
    private static final int MSG_SEND_FILE = 6;
    private static final int MSG_MARK_AS_VIEWED = 7;
    private static final int MSG_SEND_MESSAGE = 8;
    private static final int MSG_RESEND_OFFLINE_MESSAGES = 9;
    private static final int MSG_SEND_OFFLINE_MESSAGE = 10;
    private static final int MSG_LEAVE_GROUP = 11;
    private static final int MSG_SEND_MESSAGE_TO_GROUP = 12;
    private static final int MSG_SEND_FILE_TO_GROUP = 13;

    /**
     * Bundle keys shared by the code that queues an action and the handleMessage case that reads
     * it; PARAM_USER_ID also carries group ids.
     */
    private static final String PARAM_USER_ID = "id";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_URI = "uri";
    private static final String PARAM_DESCRIPTION = "description";
    private static final String PARAM_MESSAGE_ID = "message_id";
    private static final String PARAM_MESSAGE_BODY = "message_body";
    private static final String PARAM_TIME = "time";
    private static final String PARAM_GROUP_FROM_ID = "group_from_ID";

    // the key travels as a subject's xml:lang, a language tag: hyphens, as servers refuse an underscore
    private static final String MESSAGE_PARAM_TIME = "param-time";

    /**
     * Binder stub returned by onBind; the service itself also calls it, from doSendPreparedMessage
     * and handleMessageEvent, without going through IPC.
     */
    private ITalravikService.Stub talraVikServiceInterface;

    /**
     * Looper thread that runs the queued actions; it is replaced by initHandlerThreadIfNecessary
     * when it is null, dead or released.
     */
    private HandlerThread handlerThread;
    /**
     * Guards messagesHandler: perform reads it under the read lock, while the thread setup,
     * onLooperPrepared and stopHandlerThread change it under the write lock.
     */
    private final ReadWriteLock messagesHandlerStateLock = new ReentrantReadWriteLock();
    /**
     * Signalled when messagesHandler is set or cleared; because it comes from the write lock, it
     * may only be awaited while the write lock is held.
     */
    private final Condition messagesHandlerInitializedCondition = messagesHandlerStateLock.writeLock().newCondition();
    /**
     * Handler bound to handlerThread's looper; it is null until onLooperPrepared runs and again
     * after stopHandlerThread.
     */
    private Handler messagesHandler;

    /**
     * Client callbacks added and removed through the stub; kill() in onDestroy drops them all.
     */
    private final RemoteCallbackList<ITalravikServiceCallback> serviceCallbacks = new RemoteCallbackList<ITalravikServiceCallback>();

    private TalravikMessengerConfig configuration;
    private SmackSession smackSession;

    /**
     * Set on AUTHENTICATED and cleared on DISCONNECTED, so a non-null value also tells the
     * disconnect path that listeners were attached.
     */
    private ChatManager chatManager;
    private MultiUserChatManager multiUserChatManager;
    private SeenReceiptReceivedListener seenStatusChangedListener;
    private PresenceStanzaListener presenceStanzaListener;
    private NotificationsEventsDispatcher eventsDispatcher;

    /**
     * Receiver for the RECONNECT_ALARM broadcast; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver alarmReceiver = new ReconnectAlarmReceiver();
    /**
     * Broadcast PendingIntent handed to AlarmManager on each disconnect; FLAG_UPDATE_CURRENT
     * reuses one intent, so each new alarm replaces the pending one.
     */
    private PendingIntent pendingAlarmIntent;

    // the current reconnection timeout
    private int reconnectTimeout = RECONNECT_AFTER;

    /**
     * Remotely opened chats keyed by participant address; a WeakHashMap entry can vanish once its
     * key string is no longer referenced elsewhere.
     */
    private WeakHashMap<String, Chat> activeChats = new WeakHashMap<String, Chat>();

    /**
     * @see android.app.Service#onCreate()
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        // The controllers are created first and setupReconnectReceiver runs before connect(). This
        // way pendingAlarmIntent exists by the time a failed connect reports DISCONNECTED and
        // needs it for the alarm.
        Logger.v(TAG, "onCreate");
        super.onCreate();
        // init chat data controller
        ChatDataController.getInstance();
        RosterDataController.getInstance();
        setupReconnectReceiver();
        talraVikServiceInterface = createServiceInterface();
        presenceStanzaListener = new PresenceStanzaListener();
        this.seenStatusChangedListener = new SeenReceiptReceivedListener();
        this.eventsDispatcher = new NotificationsEventsDispatcher();
        // The session configuration is built from stored preferences once per service instance;
        // onStartCommand reuses it when it has to build a new session.
        this.configuration = new TalravikMessengerConfig(Preferences.USER_NAME.get(),
                Preferences.USER_PHONE_DEFAULT.get(), Preferences.COMM_USER.get(), Preferences.COMM_SECURITY.get());
        this.smackSession = new SmackSession(configuration, this);
        smackSession.connect();
        // Registered with the bus last, so handleMessageEvent can only run once the stub and the
        // session exist.
        TalraVikApp.bus().register(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action only falls through to the default result; only
        // ACTION_RECONNECT, sent by ReconnectAlarmReceiver, leads to a connect.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_RECONNECT.equals(action)) {
                Logger.w(TAG, "onReceive :: reconnect attempt ...");
                if (smackSession != null) {
                    // An alarm that fires after the session came back online is ignored, so a late
                    // alarm never starts a second connect.
                    if (smackSession.getConnectionState() == ConnectionState.ONLINE) {
                        Logger.w(TAG, "onReceive :: reconnect attempt aborted: already connected");
                    } else {
                        smackSession.connect();
                    }
                } else {
                    // If no session exists yet, one is created with the stored configuration and
                    // connected.
                    smackSession = new SmackSession(configuration, this);
                    smackSession.connect();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.v(TAG, "onBind :: intent = " + intent);
        // Every bind receives the same stub instance created in onCreate.
        return talraVikServiceInterface;
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: bus events, then the looper thread, then the pending alarm,
        // then client callbacks, then the XMPP session, and finally the alarm receiver.
        Logger.v(TAG, "onDestroy");
        super.onDestroy();
        TalraVikApp.bus().unregister(this);
        // Waiting actions in the looper are abandoned, and any later perform() would start a fresh
        // thread.
        stopHandlerThread();
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingAlarmIntent);
        serviceCallbacks.kill();
        if (smackSession != null) {
            // Only a session that was created is disconnected; onCreate always creates one.
            smackSession.disconnect();
        }
        unregisterReceiver(alarmReceiver);
    }

    @Override
    public void chatCreated(final Chat chat, final boolean createdLocally) {
        Logger.v(TAG, "chatCreated :: participant = " + chat.getParticipant() + "; createdLocally = " + createdLocally);
        // Only chats opened by the peer get this service as message listener and are tracked for
        // release on disconnect; outgoing messages are sent as bare stanzas and never go through a
        // Chat.
        if (!createdLocally) {
            chat.addMessageListener(this);
            activeChats.put(chat.getParticipant(), chat);
        }
    }

    @Override
    public void presenceChanged(final Presence presence) {
        Logger.v(TAG, "presenceChanged :: participant = " + presence.getFrom() + "; type = " + presence.getType());
        // Roster presence changes take the same queued path as presence stanzas from
        // PresenceStanzaListener, so both are handled by doUpdatePresence on the looper thread.
        handlePresencePacket(presence);
    }

    @Override
    public void entriesDeleted(final Collection<String> addresses) {
        Logger.v(TAG, "entriesDeleted :: addresses = " + addresses);
        for (String contactAddress:addresses) {
            // user removed from roster
            RosterDataController.getInstance().deleteContactRosterEntry(contactAddress);
        }
    }

    @Override
    public void entriesUpdated(final Collection<String> addresses) {
        // Updated roster entries are only logged; the stored roster is not changed here.
        Logger.v(TAG, "entriesUpdated :: addresses = " + addresses);
    }

    @Override
    public void entriesAdded(final Collection<String> addresses) {
        Logger.v(TAG, "entriesAdded :: addresses = " + addresses);
        // schedule the roster update on the handler thread
        for (String contactAddress:addresses) {
            // Each added address gets its own queued action, which doUpdatePresenceRequest turns
            // into a "subscribed" presence to that address.
            requestPresenceUpdate(contactAddress);
        }
    }

    @Override
    public void processMessage(final Chat chat, Message message) {
        Logger.v(TAG, "processMessage :: from = "+chat.getParticipant()+"; message = "+message.getBody());
        // Messages with an empty or missing body, such as bare receipts, are not stored,
        // acknowledged or announced.
        if (!TextUtils.isEmpty(message.getBody())) {
            // The sender's timestamp from the "param-time" subject is used when it is present and
            // numeric; otherwise the local receipt time is used.
            long messageTime = getMessageTime(message);
            // save message into DB
            ChatDataController.getInstance().saveChatMessage(
                    ChatDataController.INCOMING, getBareJID(chat.getParticipant()), null, chat.getParticipant(),
                    message.getBody(), false, ChatDataController.DS_NEW, messageTime, null,
                    message.getStanzaId());
            // The delivered receipt goes to the full sender address and carries the stanza id. The
            // sender's onReceiptReceived then moves its copy of the message to DS_DELIVERED.
            sendReceivedReceipt(message.getFrom(), message.getStanzaId());
            // The bus event carries the local part of the bare address; for example
            // "alice@host/phone" becomes "alice@host" and then "alice".
            TalraVikApp.bus().post(new InAppMessageEvent(TalraVikApp.context(), getBareJID(chat.getParticipant()).split("@")[0])
                    .changeStatus(InAppMessageEvent.UPDATE_MESSAGE_IN_APP));
        }
    }

    @Override
    public void processMessage(Message message) {
        Logger.v(TAG, "processMessage for group :: from = "+message.getFrom()+"; message = "+message.getBody());
        if (!TextUtils.isEmpty(message.getBody())) {
            // Stores group messages. For a sender "room@conf/bob", fromJid is "room@conf" and
            // nickname is "bob", and "bob" is mapped back to a user address through XMPPHelper.
            long messageTime = getMessageTime(message);
            // save message into DB
            String fromJid = getBareJID(message.getFrom());
            // the room sends as room/nickname, and a member's nickname is its comm user
            String nickname = XmppStringUtils.parseResource(message.getFrom());
            ChatDataController.getInstance().saveChatMessage(
                    ChatDataController.INCOMING, fromJid, XMPPHelper.getJIDFromName(nickname), nickname,
                    message.getBody(), false, ChatDataController.DS_NEW, messageTime, null,
                    message.getStanzaId());
            // The receipt is addressed to the room occupant address (room/nickname), not to the
            // member's own address.
            sendReceivedReceipt(message.getFrom(), message.getStanzaId());
        }
    }

    @Override
    public void processPresence(Presence presence) {
        // Group participant presences are only logged.
        Logger.v(TAG, "processPresence for group :: from = "+presence.getFrom()+"; status = "+presence.getStatus());
    }

    @Override
    public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
        Logger.v(TAG, "invitationReceived for group :: from = "+inviter+"; message = "+message.getBody());
        try {
            // Joins with the local user as nickname, the same nickname doCreateMultiUserChat uses.
            // If any call throws, the group is not stored and no listeners that were not yet added
            // get attached.
            room.join(configuration.getUser());
            // as for a group made here: hear the room and keep the group
            room.addMessageListener(this);
            room.addParticipantListener(this);
            // The stored group name is derived from the room address by XMPPHelper, because an
            // invitation carries no display name.
            RosterDataController.getInstance().addGroup(XMPPHelper.getCommUserFromJID(room.getRoom()), room.getRoom());
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            Logger.e(TAG, "invitationReceived for group :: error", e);
        }
    }

    private void initUserMetaData(Message message) {
        // Copies every entry of the user metadata into the message as a subject, with the key as
        // the subject language; for example the key "user_name" becomes "user-name".
        Map<String, String> userMetaData = configuration.getUserMetaData();
        for (Map.Entry<String, String> entry:userMetaData.entrySet()) {
            // each key travels as the subject's xml:lang, which takes no underscore
            message.addSubject(entry.getKey().replace('_', '-'), entry.getValue());
        }
    }

    private long getMessageTime(Message message) {
        // Reads the subject stored under "param-time", which doSendPreparedMessage sets to the
        // send time in epoch milliseconds.
        String messageTimeStr = message.getSubject(MESSAGE_PARAM_TIME);
        long messageTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(messageTimeStr)) {
            try {
                // A value that does not parse, such as "12ab", is logged and the current time is
                // kept.
                messageTime = Long.parseLong(messageTimeStr);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "processMessage :: failed to parse message time", e);
            }
        }
        return messageTime;
    }

    private MultiUserChat getMultiUserChat(String chatID) {
        // Looks up the room object by its address; multiUserChatManager is set only on
        // AUTHENTICATED, so this works only after that state has been reached once.
        return multiUserChatManager.getMultiUserChat(chatID);
    }

    private void setupReconnectReceiver() {
        // init alarm manager broadcast intents
        pendingAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(RECONNECT_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
        // Registered at runtime, so the alarm broadcast reaches this receiver only while the
        // service instance is alive.
        registerReceiver(alarmReceiver, new IntentFilter(RECONNECT_ALARM));
    }

    private String getBareJID(String from) {
        // Cuts off the resource and lowercases the rest; for example "Alice@Host/Phone" gives
        // "alice@host". An address without "/" is only lowercased.
        return from.split("/")[0].toLowerCase();
    }

    private void handlePresencePacket(Presence presence) {
        // Presence stanzas are handed to the looper so that roster lookups and database writes do
        // not run on the Smack callback thread.
        final android.os.Message message = android.os.Message.obtain();
        message.what = MSG_UPDATE_PRESENCE;
        message.obj = presence;
        perform(message);
    }

    private void releaseMessageListeners() {
        // Detaches this service from every tracked one-to-one chat and every joined room; it is
        // called from the DISCONNECTED branch before chatManager is cleared.
        Iterator<Map.Entry<String, Chat>> chatEntryIterator = activeChats.entrySet().iterator();
        while (chatEntryIterator.hasNext()) {
            Map.Entry<String, Chat> stringChatEntry = chatEntryIterator.next();
            // closing drops the listener and the chat, so the peer's next message opens a new chat (chatCreated)
            stringChatEntry.getValue().close();
        }
        // Rooms are taken from the manager's joined set, so rooms that were created and joined,
        // and rooms joined through an invitation, are both released.
        Set<String> rooms = multiUserChatManager.getJoinedRooms();
        for (String roomId:rooms) {
            MultiUserChat chat = getMultiUserChat(roomId);
            chat.removeMessageListener(this);
            chat.removeParticipantListener(this);
        }
    }

    private void createRosterEntry(String id, String name, String[] group) {
        try {
            // Failures are only logged, so the stored contact that callers save next can exist
            // without a server roster entry.
            smackSession.getRoster().createEntry(id, name, group);
        } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            Logger.e(TAG, "saveContact :: error while creating roster entry for user = "+id, e);
        }
    }

    private void removeRosterEntry(String id) {
        try {
            // The entry is looked up by address and then removed on the server; failures are
            // logged and the caller still removes the local contact.
            smackSession.getRoster().removeEntry(smackSession.getRoster().getEntry(id));
        } catch (SmackException.NotLoggedInException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
            Logger.e(TAG, "removeRosterEntry :: error while removing roster entry for user = "+id, e);
        }
    }

    private void doSendFile(String chatEntryID, String uriStr, String description, String groupFromID) {
        // Shared by the stub's sendFile (group null) and processFileInner. An empty address or URI
        // is logged and nothing is queued.
        if (TextUtils.isEmpty(chatEntryID) || TextUtils.isEmpty(uriStr)) {
            Logger.w(TAG, "doSendFile :: chatEntryID = "+chatEntryID+"; uriStr = "+uriStr);
            return;
        }
        final android.os.Message message = android.os.Message.obtain();
        Bundle bundle = new Bundle(4);
        bundle.putString(PARAM_USER_ID, chatEntryID);
        bundle.putString(PARAM_URI, uriStr);
        bundle.putString(PARAM_DESCRIPTION, description);
        bundle.putString(PARAM_GROUP_FROM_ID, groupFromID);
        message.setData(bundle);
        message.what = MSG_SEND_FILE;
        // The actual transfer runs in the inner doSendFile on the looper; that method takes the
        // group id second, which is why handleMessage reorders the arguments.
        perform(message);
    }

    private String createFileForIncomingRequest(FileTransferRequest request) {
        // The incoming file is named after the transfer's stream id plus the image extension,
        // inside the app's files directory.
        File baseDir = getApplicationContext().getFilesDir();
        String fileName = baseDir.getPath() + File.separator + request.getStreamID() + Constants.IMAGES_TRANSFER_EXTENSTION;
        try {
            // Both paths are resolved canonically, so "..", "." and symbolic links are taken into
            // account. A stream id that resolves outside the files directory, such as "../x",
            // makes this return null, and fileTransferRequest then rejects the request.
            String basePath = baseDir.getCanonicalPath();
            String filePath = new File(fileName).getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            Logger.e(TAG, "createFileForIncomingRequest :: failed to resolve file path", e);
            return null;
        }
        return fileName;
    }

    private void sendReceivedReceipt(String from, String packetId) {
        // Builds a message to the given address carrying only a DeliveredReceipt extension with
        // the acknowledged id, and sends it through the session.
        Message deliveredReceipt = new Message(from);
        DeliveredReceipt delivered = new DeliveredReceipt(packetId);
        deliveredReceipt.addExtension(delivered);
        smackSession.sendStanza(deliveredReceipt);
    }

    private void perform(android.os.Message action) {
        // Ensures a live looper and handler exist before queueing, so the first action after a
        // stop or a thread death starts a new thread.
        initHandlerThreadIfNecessary();
        try {
            // The read lock lets callers on many threads queue at once while excluding the
            // write-locked setup and stop.
            messagesHandlerStateLock.readLock().lock();
            // If the handler is still null, for example after an interrupted wait, the action is
            // dropped silently.
            if (messagesHandler != null) {
                messagesHandler.sendMessage(action);
            }
        } finally {
            messagesHandlerStateLock.readLock().unlock();
        }
    }

    private void requestPresenceUpdate(final String chatEntryID) {
        // Queues a MSG_UPDATE_PRESENCE_REQUEST for one address; the looper answers it with a
        // "subscribed" presence.
        final android.os.Message message = android.os.Message.obtain();
        final Bundle bundle = new Bundle(1);
        bundle.putString(PARAM_USER_ID, chatEntryID);
        message.setData(bundle);
        message.what = MSG_UPDATE_PRESENCE_REQUEST;
        perform(message);
    }

    // one caller at a time: a second caller would otherwise find the new thread without its handler and drop its action
    private synchronized void initHandlerThreadIfNecessary() {
        // Starts a thread, then blocks under the write lock until onLooperPrepared publishes the
        // handler. The wait also ends if stopHandlerThread clears handlerThread or the thread
        // dies.
        if (handlerThread == null || !handlerThread.isAlive() || handlerThread.isReleased()) {
            handlerThread = new HandlerThread();
            handlerThread.start();
            try {
                messagesHandlerStateLock.writeLock().lock();
                // Re-checked in a loop because Condition.await can wake spuriously; the write lock
                // is released while waiting, which lets onLooperPrepared take it.
                while (messagesHandler == null && handlerThread != null && handlerThread.isAlive()) {
                    messagesHandlerInitializedCondition.await();
                }
            } catch (InterruptedException e) {
                Logger.e(TAG, " initHandlerThreadIfNecessary :: interrupted while waiting for messages handler", e);
            } finally {
                messagesHandlerStateLock.writeLock().unlock();
            }
        }
    }

    /**
     * Public and called from onDestroy; holding the write lock keeps perform from queueing onto a
     * handler that is being discarded.
     */
    public void stopHandlerThread() {
        try {
            messagesHandlerStateLock.writeLock().lock();
            if (handlerThread != null) {
                // The released flag makes initHandlerThreadIfNecessary treat this thread as
                // unusable even before quit() lets it end.
                handlerThread.release();
                if (!handlerThread.quit()) {
                    Logger.w(TAG, "stop :: failed to stop handler thread");
                }
                // Clearing both fields and signalling wakes any caller waiting in
                // initHandlerThreadIfNecessary, whose loop condition then fails.
                handlerThread = null;
                messagesHandler = null;
                messagesHandlerInitializedCondition.signalAll();
            }
        } finally {
            messagesHandlerStateLock.writeLock().unlock();
        }
    }

    @SuppressWarnings("deprecation")
    private ITalravikService.Stub createServiceInterface() {
        // Each stub method runs on a binder thread. Most only pack their arguments into an
        // android.os.Message for the looper; the group membership and removal calls act directly.
        return new ITalravikService.Stub() {
            @Override
            public void connect() throws RemoteException {
                Logger.v(TAG, "connect");
                // Connect and disconnect go straight to the session. Its state callbacks then
                // attach or detach the listeners and schedule reconnects.
                smackSession.connect();
            }

            @Override
            public void disconnect() throws RemoteException {
                Logger.v(TAG, "disconnect");
                smackSession.disconnect();
            }

            @Override
            public void addUser(String chatEntryID, String chatEntryName) throws RemoteException {
                Logger.v(TAG, "saveContact :: user = " + chatEntryID);
                // The add is queued; doAddUser sends the subscription request and creates both the
                // server and the local contact.
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(2);
                bundle.putString(PARAM_USER_ID, chatEntryID);
                bundle.putString(PARAM_NAME, chatEntryName);
                message.setData(bundle);
                message.what = MSG_ADD_USER;
                perform(message);
            }

            @Override
            public void removeUser(String user) throws RemoteException {
                Logger.v(TAG, "removeContact :: user = " + user);
                // The removal is queued; doRemoveUser unsubscribes, then removes the server roster
                // entry and the local contact.
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(1);
                bundle.putString(PARAM_USER_ID, user);
                message.setData(bundle);
                message.what = MSG_REMOVE_USER;
                perform(message);
            }

            @Override
            public void markAsViewed(String user, String messageID) throws RemoteException {
                Logger.v(TAG, "markAsViewed :: user = " + user + "; message = " + messageID);
                // The action is queued; doMarkAsViewed marks the message DS_SEEN locally and sends
                // a SeenReceipt to the user.
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(2);
                bundle.putString(PARAM_USER_ID, user);
                bundle.putString(PARAM_MESSAGE_ID, messageID);
                message.setData(bundle);
                message.what = MSG_MARK_AS_VIEWED;
                perform(message);
            }

            @Override
            public void sendMessage(String user, String messageStr) throws RemoteException {
                Logger.v(TAG, "sendMessage :: user = " + user + "; message = " + messageStr);
                // Only the address and body are queued; the message is built and timestamped on
                // the looper in doSendMessage.
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(2);
                bundle.putString(PARAM_USER_ID, user);
                bundle.putString(PARAM_MESSAGE_BODY, messageStr);
                message.setData(bundle);
                message.what = MSG_SEND_MESSAGE;
                perform(message);
            }

            @Override
            public void resendFailedMessages() throws RemoteException {
                Logger.v(TAG, "resendFailedMessages ... ");
                // Queued so the undelivered messages are read on the looper; each one comes back
                // through processMessageInner or processFileInner.
                final android.os.Message message = android.os.Message.obtain();
                message.what = MSG_RESEND_OFFLINE_MESSAGES;
                perform(message);
            }

            @Override
            public void sendFile(String chatEntryID, String uriStr, String description) throws RemoteException {
                Logger.v(TAG, "sendFile :: uri = "+uriStr);
                doSendFile(chatEntryID, uriStr, description, null);
            }

            @Override
            public int getPresence(String user) throws RemoteException {
                Logger.v(TAG, "getPresence :: user = " + user);
                return 0;
            }

            @Override
            public void removeUserFromGroup(String groupId, String chatEntryID) throws RemoteException {
                Logger.v(TAG, "removeContactFromGroup :: groupId = "+groupId+"; chatEntryID = "+chatEntryID);
                // Runs on the binder thread. The local membership is removed before the ban, so it
                // is gone even when the ban fails.
                MultiUserChat chat = getMultiUserChat(groupId);
                try {
                    RosterDataController.getInstance().removeContactFromGroup(chatEntryID, groupId);
                    chat.banUser(chatEntryID, "You are removed from group");
                } catch (SmackException.NotConnectedException | XMPPException.XMPPErrorException | SmackException.NoResponseException e) {
                    Logger.e(TAG, "removeContactFromGroup :: error", e);
                }
            }

            @Override
            public void addUserToGroup(String groupId, String chatEntryID) throws RemoteException {
                Logger.v(TAG, "addContactToGroup :: groupId = "+groupId+"; chatEntryID = "+chatEntryID);
                MultiUserChat chat = getMultiUserChat(groupId);
                try {
                    // The local membership is recorded only if the invitation was sent without a
                    // NotConnectedException.
                    chat.invite(chatEntryID, "Let's chat in group");
                    RosterDataController.getInstance().addContactToGroup(chatEntryID, groupId);
                } catch (SmackException.NotConnectedException e) {
                    Logger.e(TAG, "addContactToGroup :: error", e);
                }
            }

            @Override
            public void removeGroup(String groupId) throws RemoteException {
                Logger.v(TAG, "removeGroup :: groupId = "+groupId);
                // Detaches listeners and drops the local group without leaving the room; leaving
                // is done only by leaveGroup.
                MultiUserChat chat = getMultiUserChat(groupId);
                chat.removeMessageListener(XmppService.this);
                chat.removeParticipantListener(XmppService.this);
                RosterDataController.getInstance().removeGroup(groupId);
            }

            @Override
            public String createGroup(String groupName) throws RemoteException {
                Logger.v(TAG, "createGroup :: groupName = "+groupName);
                // A random int is appended to the name before XMPPHelper builds the room address,
                // and the result is lowercased with Locale.US; for example "Team" with 42 becomes
                // "Team42" before conversion.
                String groupId = XMPPHelper.getRoomJIDFromName(groupName+new Random().nextInt()).toLowerCase(Locale.US);
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(2);
                bundle.putString(PARAM_USER_ID, groupId);
                bundle.putString(PARAM_NAME, groupName);
                message.setData(bundle);
                message.what = MSG_CREATE_MULTI_USER_CHAT;
                perform(message);
                // The id is returned at once, while the room is created later on the looper; the
                // caller gets the id even if that creation fails.
                return groupId;
            }

            @Override
            public void sendMessageToGroup(String groupID, String messageStr) throws RemoteException {
                Logger.v(TAG, "sendMessageToGroup :: group ID = "+groupID+"; message = "+messageStr);
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(2);
                bundle.putString(PARAM_USER_ID, groupID);
                bundle.putString(PARAM_MESSAGE_BODY, messageStr);
                message.setData(bundle);
                message.what = MSG_SEND_MESSAGE_TO_GROUP;
                perform(message);
            }

            @Override
            public void sendFileToGroup(String groupID, String uriStr, String description) throws RemoteException {
                Logger.v(TAG, "sendFileToGroup :: group ID = "+groupID+"; uriStr = "+uriStr);
                // Checked here because this path does not go through the outer doSendFile; an
                // empty group id or URI is logged and nothing is queued.
                if (TextUtils.isEmpty(groupID) || TextUtils.isEmpty(uriStr)) {
                    Logger.w(TAG, "doSendFileToGroup :: group ID = "+groupID+"; uriStr = "+uriStr);
                    return;
                }
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(3);
                bundle.putString(PARAM_USER_ID, groupID);
                bundle.putString(PARAM_URI, uriStr);
                bundle.putString(PARAM_DESCRIPTION, description);
                message.setData(bundle);
                message.what = MSG_SEND_FILE_TO_GROUP;
                perform(message);
            }

            @Override
            public void leaveGroup(String groupId) throws RemoteException {
                // Leaving happens on the looper; the local group is removed only if leave() does
                // not throw.
                Logger.v(TAG, "leaveGroup :: groupId = " + groupId);
                final android.os.Message message = android.os.Message.obtain();
                Bundle bundle = new Bundle(2);
                bundle.putString(PARAM_USER_ID, groupId);
                message.setData(bundle);
                message.what = MSG_LEAVE_GROUP;
                perform(message);
            }

            @Override
            public boolean isAuthenticated() throws RemoteException {
                Logger.v(TAG, "isAuthenticated :: value = true");
                // Also called in-process by doSendPreparedMessage to choose between sending now
                // and storing the message for later.
                return smackSession.isAuthenticated();
            }

            @Override
            public void registerServiceCallback(ITalravikServiceCallback callback) throws RemoteException {
                Logger.v(TAG, "registerServiceCallback :: callback = "+callback);
                // Registered callbacks are kept in the RemoteCallbackList, which removes an entry
                // when its client process dies.
                serviceCallbacks.register(callback);
            }

            @Override
            public void unregisterServiceCallback(ITalravikServiceCallback callback) throws RemoteException {
                Logger.v(TAG, "unregisterServiceCallback :: callback = "+callback);
                serviceCallbacks.unregister(callback);
            }
        };
    }

    private void doSendPreparedMessage(final Message newMessage, long messageTime) {
        // Used both for new messages and for resends of stored ones. The group sender id is
        // recorded only for groupchat messages.
        String groupFromJID = null;
        try {
            if (newMessage.getType() == Message.Type.groupchat) {
                groupFromJID = configuration.getJID();
            }
            final String sentToJID = newMessage.getTo();
            final String messageBody = newMessage.getBody();
            // The send time travels as a "param-time" subject, and the receiver's getMessageTime
            // reads it back as the message time.
            newMessage.addSubject(MESSAGE_PARAM_TIME, String.valueOf(messageTime));
            String userName = configuration.getUserMetaData().get(TalravikMessengerConfig.KEY_USER_NAME);
            // When logged in, the message is stored as DS_SENT before sending, and the callback
            // downgrades it to DS_FAILED on error. Otherwise it is only stored as DS_NEW and is
            // not sent.
            if (talraVikServiceInterface.isAuthenticated()) {
                // save message into DB
                ChatDataController.getInstance().saveChatMessage(ChatDataController.OUTGOING,
                        sentToJID, groupFromJID, userName, messageBody, false, ChatDataController.DS_SENT, messageTime,
                        null, newMessage.getStanzaId());
                // The stanza id links the stored row to the delivered and seen receipts, which
                // change its status later.
                smackSession.sendMessageStanza(newMessage, new ExceptionCallback() {
                    @Override
                    public void processException(Exception exception) {
                        Logger.e(TAG, "doSendPreparedMessage :: sent to = " + sentToJID + "; message = " + messageBody + "; failed to send!", exception);
                        ChatDataController.getInstance().changeMessageDeliveryStatus(newMessage.getStanzaId(),
                                ChatDataController.DS_FAILED);
                    }
                });
            } else {
                // save message into DB
                ChatDataController.getInstance().saveChatMessage(ChatDataController.OUTGOING,
                        sentToJID, groupFromJID, userName, messageBody, false, ChatDataController.DS_NEW, messageTime,
                        null, newMessage.getStanzaId());
            }
        } catch (RemoteException error) {
            // RemoteException is declared by the stub's isAuthenticated; it cannot come from an
            // in-process call, but the compiler requires it to be caught.
            Logger.e(TAG, "doSendPreparedMessage :: error while calling service stub", error);
        }
    }

    @Override
    public void processMessageInner(String toJID, String groupFromJID, String body, long messageTime, String packetID) {
        Logger.v(TAG, "MessageProcessor :: processMessageInner :: message = "+packetID);
        // Rebuilds a stored message for resending. An empty group id gives a chat message,
        // otherwise a groupchat; the stored packet id is reused as stanza id so receipts still
        // find the row.
        Message message = new Message(toJID, TextUtils.isEmpty(groupFromJID)? Message.Type.chat : Message.Type.groupchat);
        message.setStanzaId(packetID);
        message.setBody(body);
        android.os.Message action = android.os.Message.obtain();
        action.what = MSG_SEND_OFFLINE_MESSAGE;
        action.obj = message;
        Bundle data = new Bundle(1);
        data.putLong(PARAM_TIME, messageTime);
        action.setData(data);
        // The stored time goes along in the bundle, so the resent message keeps its time instead
        // of taking the resend time.
        perform(action);
    }

    @Override
    public void processFileInner(String jid, String fileName, String description, String groupFromID) {
        Logger.v(TAG, "MessageProcessor :: processFileInner :: fileName = "+fileName);
        // Stored files are resent through the same validation and queueing as new ones.
        doSendFile(jid, fileName, description, groupFromID);
    }

    @Override
    public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt) {
        Logger.v(TAG, "onReceiptReceived :: got delivery receipt for " + receiptId+"; from = "+fromJid);
        // The receipt id is the stanza id of a sent message, or the stream id of a sent file, so
        // both move to DS_DELIVERED here.
        ChatDataController.getInstance().changeMessageDeliveryStatus(receiptId, ChatDataController.DS_DELIVERED);
    }

    @Override
    public void fileTransferRequest(FileTransferRequest request) {
        Logger.v(TAG, "fileTransferRequest :: request = "+request.getFileName());
        // The target path is built and checked before accepting; a null path means the request is
        // rejected and nothing is stored.
        final String fileName = createFileForIncomingRequest(request);
        if (fileName == null) {
            Logger.w(TAG, "fileTransferRequest :: invalid stream ID = "+request.getStreamID());
            try {
                // A failure to reject is only logged; the request is abandoned either way.
                request.reject();
            } catch (Exception e) {
                Logger.e(TAG, "fileTransferRequest :: error while rejecting request = "+request, e);
            }
            return;
        }
        // Accepting only yields the transfer object; receiving starts in onPreLoading, which
        // AsyncTask runs on the thread calling execute().
        final IncomingFileTransfer transfer = request.accept();
        new FileReceivingAsyncTask(new FileReceivingListener() {

            @Override
            public void onPreLoading() {
                Logger.v(TAG, "FileReceivingListener :: onPreLoading :: loading started");
                try {
                    // Starts receiving into the checked path; errors are logged, and the polling
                    // in doInBackground then reports the outcome.
                    transfer.recieveFile(new File(fileName));
                } catch (Exception e) {
                    Logger.e(TAG, "fileTransferRequest :: error while receiving file for request = "+request, e);
                }
            }

            @Override
            public void onFileLoadingSuccess() {
                Logger.v(TAG, "FileReceivingListener :: onFileLoadingSuccess");
                // a sender outside the roster is named by its address, as a chat message's sender is
                RosterEntry entry = smackSession.getRoster().getEntry(request.getRequestor());
                // Stores the received file as an incoming message with its local path as body. The
                // stream id serves as message id, and the sender's roster name or its address is
                // used as display name.
                ChatDataController.getInstance().saveChatMessage(ChatDataController.INCOMING, getBareJID(request.getRequestor()), null,
                        entry != null ? entry.getName() : request.getRequestor(), fileName, true, ChatDataController.DS_NEW,
                        System.currentTimeMillis(), request.getDescription(), request.getStreamID());
                // The stream id is acknowledged, which is the same id the sender stored as the
                // file message's id.
                sendReceivedReceipt(request.getRequestor(), request.getStreamID());
            }

            @Override
            public void onFileLoadingFailure() {
                Logger.v(TAG, "FileReceivingListener :: onFileLoadingFailure");
            }

            @Override
            public void onFileLoadingProgress(int percents) {
                Logger.v(TAG, "FileReceivingListener :: onFileLoadingProgress :: progress = "+percents);
            }
        }, transfer).execute();
    }

    @Override
    public void onSessionStateChanged(final ConnectionState sessionState) {
        Logger.v(TAG, "onSessionStateChanged :: sessionState = " + sessionState);
        // Only ONLINE, AUTHENTICATED and DISCONNECTED are handled, and every other state is
        // ignored. Work tied to the logged-in session is attached on AUTHENTICATED and detached on
        // DISCONNECTED, and the delay for the next reconnect alarm is reset on ONLINE.
        switch (sessionState) {
            case ONLINE:
                Roster roster = smackSession.getRoster();
                roster.addRosterListener(this);
                // With accept_all, the roster accepts every incoming subscription request without
                // asking the app.
                roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                // logged in: the next drop waits the shortest time again
                reconnectTimeout = RECONNECT_AFTER;
                break;
            case AUTHENTICATED:
                // Listeners are attached here, after login, and DISCONNECTED removes them again,
                // so each login attaches them once.
                chatManager = smackSession.getChatManager();
                multiUserChatManager = smackSession.getMultiUserChatManager();
                multiUserChatManager.addInvitationListener(this);
                chatManager.addChatListener(this);
                smackSession.registerPresenceListener(presenceStanzaListener);
                smackSession.registerSeenStatusReceiptListener(seenStatusChangedListener);
                smackSession.registerDeliveryReceiptListener(this);
                smackSession.getFileTransferManager().addFileTransferListener(this);
                ChatDataController.getInstance().registerChatDataListener(eventsDispatcher);
                // process messages which wasn't sent by any reason
                ChatDataController.getInstance().processNotDeliveredMessages(this);
                // start ping
                smackSession.getServerPingWithAlarmManager();
                // Starts the Smack keep-alive pings driven by AlarmManager; DISCONNECTED stops
                // them with onDestroy.
                ServerPingWithAlarmManager.onCreate(TalraVikApp.context());
                break;
            case DISCONNECTED:
                Logger.v(TAG, "onSessionStateChanged :: registering reconnect in " + reconnectTimeout + "s");
                // a connect attempt that failed before the login has no ping and no listeners to stop
                if (chatManager != null) {
                    // stop ping
                    smackSession.getServerPingWithAlarmManager();
                    ServerPingWithAlarmManager.onDestroy();
                    // remove listeners
                    ChatDataController.getInstance().unregisterChatDataListener(eventsDispatcher);
                    chatManager.removeChatListener(this);
                    multiUserChatManager.removeInvitationListener(this);
                    smackSession.getRoster().removeRosterListener(this);
                    smackSession.unregisterPresenceListener(presenceStanzaListener);
                    smackSession.unregisterSeenStatusReceiptListener(seenStatusChangedListener);
                    smackSession.unregisterDeliveryReceiptListener(this);
                    smackSession.getFileTransferManager().removeFileTransferListener(this);
                    releaseMessageListeners();
                    chatManager = null;
                }
                // register reconnect timeout
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The delay is in seconds, so it is multiplied by 1000; for example 40 s gives now
                // + 40000 ms.
                long reconnectionTime = System.currentTimeMillis() + reconnectTimeout * 1000;
                // From KitKat on, set() may be delayed and batched, so setExact is used to fire at
                // the computed time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, reconnectionTime, pendingAlarmIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, reconnectionTime, pendingAlarmIntent);
                }
                // The delays go 5, 10, 20, 40, 80, 160 and 320 s; the next doubling gives 640,
                // which is capped to 600, and every later attempt waits 600 s.
                reconnectTimeout *= 2;
                if (reconnectTimeout > RECONNECT_MAXIMUM) {
                    reconnectTimeout = RECONNECT_MAXIMUM;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public and static, so it has no reference to a service instance; it turns the alarm
     * broadcast into a startService call that onStartCommand handles.
     */
    public static class ReconnectAlarmReceiver extends BroadcastReceiver {

        private final String TAG = ReconnectAlarmReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context ctx, Intent intent) {
            Logger.v(TAG, "onReceive");
            Intent reconnectIntent = new Intent(ctx, XmppService.class);
            reconnectIntent.setAction(ACTION_RECONNECT);
            // Starting an already running service only delivers the intent to onStartCommand
            // again.
            ctx.startService(reconnectIntent);
        }
    }

    /**
     * Handles SeenReceipts from peers; packetId is the id the peer took from doMarkAsViewed, so
     * the matching sent message becomes DS_SEEN.
     */
    private class SeenReceiptReceivedListener implements ReceiptReceivedListener {

        @Override
        public void onReceiptReceived(String fromJid, String toJid, String packetId, Stanza packet) {
            Logger.v(TAG, "SeenReceiptReceivedListener :: onReceiptReceived :: packet "+packet);
            ChatDataController.getInstance().changeMessageDeliveryStatus(packetId, ChatDataController.DS_SEEN);
        }
    }

    private class PresenceStanzaListener implements StanzaListener {

        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            Logger.v(TAG, "PresenceStanzaListener :: processPacket :: packet "+packet);
            // The cast holds only if the session registers this listener for presence stanzas
            // alone.
            handlePresencePacket((Presence) packet);
        }
    }

    /**
     * Polls an accepted incoming transfer and reports its progress and outcome to a
     * FileReceivingListener on the thread that executed the task.
     */
    private static class FileReceivingAsyncTask extends AsyncTask<Void, Integer, Void> {

        private FileReceivingListener listener;
        private IncomingFileTransfer transfer;

        private FileReceivingAsyncTask(FileReceivingListener listener, IncomingFileTransfer transfer) {
            this.listener = listener;
            this.transfer = transfer;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that calls execute() before the background work; here it starts
            // receiving.
            listener.onPreLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Checks once a second until the transfer is done. An error status cancels the task,
            // which turns the final report into onCancelled instead of onPostExecute.
            while (!transfer.isDone()) {
                if (transfer.getStatus().equals(FileTransfer.Status.error)) {
                    // Cancelling makes AsyncTask call onCancelled, and therefore
                    // onFileLoadingFailure, and skip onPostExecute.
                    cancel(true);
                    break;
                } else {
                    // Progress is a fraction from 0 to 1 scaled to whole percent; for example
                    // 0.456 becomes 45.
                    publishProgress((int) (100.0 * transfer.getProgress()));
                }
                try {
                    // An interrupt is only logged, and polling continues until the transfer is
                    // done.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Logger.e(TAG, "FileReceivingAsyncTask :: doInBackground error", e);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Reached after cancel(true) on an error; it reports failure without any stored
            // message or receipt.
            listener.onFileLoadingFailure();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // done also covers an error, a refusal and a cancel
            if (transfer.getStatus().equals(FileTransfer.Status.complete)) {
                listener.onFileLoadingSuccess();
            } else {
                listener.onFileLoadingFailure();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            // Forwards the latest percent published from doInBackground.
            listener.onFileLoadingProgress(value[0]);
        }
    }

    /**
     * Steps of an incoming transfer: start, success or failure, and progress in whole percent.
     */
    private interface FileReceivingListener {
        void onPreLoading();
        void onFileLoadingSuccess();
        void onFileLoadingFailure();
        void onFileLoadingProgress(int percents);
    }

    /**
     * The single looper thread that runs every queued action in order. It publishes its handler
     * through the shared lock and condition.
     */
    private class HandlerThread extends android.os.HandlerThread implements Handler.Callback {

        /**
         * Set by release(); once true, initHandlerThreadIfNecessary replaces this thread even
         * while it is alive.
         */
        private final AtomicBoolean realeased = new AtomicBoolean();

        public HandlerThread() {
            super(HandlerThread.class.getSimpleName());
        }

        @Override
        protected void onLooperPrepared() {
            try {
                messagesHandlerStateLock.writeLock().lock();
                // Runs on the new thread once its looper exists, so this handler dispatches to
                // handleMessage on this thread.
                messagesHandler = new Handler(this);
                // Wakes initHandlerThreadIfNecessary, which holds off every perform() until this
                // point.
                messagesHandlerInitializedCondition.signalAll();
            } finally {
                messagesHandlerStateLock.writeLock().unlock();
            }
        }

        @Override
        public boolean handleMessage(android.os.Message msg) {
            boolean handled = true;
            // Dispatches by the what code. Every known code returns true, and an unknown code is
            // logged and returns false.
            switch (msg.what) {
                case MSG_CREATE_MULTI_USER_CHAT: {
                    String userId = msg.getData().getString(PARAM_USER_ID);
                    String name = msg.getData().getString(PARAM_NAME);
                    Logger.v(TAG, "handleMessage : MSG_CREATE_MULTI_USER_CHAT :: id = "+userId+"; name = "+name);
                    doCreateMultiUserChat(userId, name);
                    break;
                }
                case MSG_UPDATE_PRESENCE: {
                    Presence presence = ((Presence) msg.obj);
                    Logger.v(TAG, "handleMessage : MSG_UPDATE_PRESENCE :: presence = "+presence);
                    doUpdatePresence(presence);
                    break;
                }
                case MSG_ADD_USER: {
                    String userId = msg.getData().getString(PARAM_USER_ID);
                    String name = msg.getData().getString(PARAM_NAME);
                    Logger.v(TAG, "handleMessage : MSG_ADD_USER :: id = "+userId+"; name = "+name);
                    doAddUser(userId, name);
                    break;
                }
                case MSG_REMOVE_USER: {
                    String userId = msg.getData().getString(PARAM_USER_ID);
                    Logger.v(TAG, "handleMessage : MSG_REMOVE_USER :: id = "+userId);
                    doRemoveUser(userId);
                    break;
                }
                case MSG_UPDATE_PRESENCE_REQUEST: {
                    String userId = msg.getData().getString(PARAM_USER_ID);
                    Logger.v(TAG, "handleMessage : MSG_UPDATE_PRESENCE_REQUEST :: id = "+userId);
                    doUpdatePresenceRequest(userId);
                    break;
                }
                case MSG_SEND_FILE: {
                    String chatEntryID = msg.getData().getString(PARAM_USER_ID);
                    Logger.v(TAG, "handleMessage : MSG_SEND_FILE :: id = "+chatEntryID);
                    String uriStr = msg.getData().getString(PARAM_URI);
                    String description = msg.getData().getString(PARAM_DESCRIPTION);
                    String groupFromID = msg.getData().getString(PARAM_GROUP_FROM_ID);
                    // Calls the inner doSendFile, whose parameters put the group id second, so the
                    // arguments are reordered from the bundle layout.
                    doSendFile(chatEntryID, groupFromID, uriStr, description);
                    break;
                }
                case MSG_MARK_AS_VIEWED: {
                    String userId = msg.getData().getString(PARAM_USER_ID);
                    String messageID = msg.getData().getString(PARAM_MESSAGE_ID);
                    Logger.v(TAG, "handleMessage : MSG_MARK_AS_VIEWED :: id = "+userId+"; messageID = "+messageID);
                    doMarkAsViewed(userId, messageID);
                    break;
                }
                case MSG_SEND_MESSAGE: {
                    String user = msg.getData().getString(PARAM_USER_ID);
                    String messageBody = msg.getData().getString(PARAM_MESSAGE_BODY);
                    Logger.v(TAG, "handleMessage : MSG_SEND_MESSAGE :: id = "+user+"; message = "+messageBody);
                    doSendMessage(user, messageBody);
                    break;
                }
                case MSG_RESEND_OFFLINE_MESSAGES: {
                    Logger.v(TAG, "handleMessage : MSG_RESEND_OFFLINE_MESSAGES");
                    // This service is passed as the MessageProcessor, so stored messages come back
                    // through processMessageInner and processFileInner and are queued again.
                    ChatDataController.getInstance().processNotDeliveredMessages(XmppService.this);
                    break;
                }
                case MSG_SEND_OFFLINE_MESSAGE: {
                    Logger.v(TAG, "handleMessage : MSG_SEND_OFFLINE_MESSAGE");
                    Message offlineMessage = (Message) msg.obj;
                    long messageTime = msg.getData().getLong(PARAM_TIME);
                    doSendPreparedMessage(offlineMessage, messageTime);
                    break;
                }
                case MSG_LEAVE_GROUP: {
                    String groupId = msg.getData().getString(PARAM_USER_ID);
                    Logger.v(TAG, "handleMessage : MSG_LEAVE_GROUP :: groupId = "+groupId);
                    // Leaving happens here on the looper, unlike removeGroup, which only detaches
                    // listeners.
                    MultiUserChat chat = getMultiUserChat(groupId);
                    try {
                        chat.leave();
                        RosterDataController.getInstance().removeGroup(groupId);
                    } catch (SmackException.NotConnectedException e) {
                        Logger.e(TAG, "leaveGroup :: error ", e);
                    }
                    break;
                }
                case MSG_SEND_MESSAGE_TO_GROUP: {
                    String groupId = msg.getData().getString(PARAM_USER_ID);
                    String messageBody = msg.getData().getString(PARAM_MESSAGE_BODY);
                    Logger.v(TAG, "handleMessage : MSG_SEND_MESSAGE_TO_GROUP :: group = "+groupId+"; message = "+messageBody);
                    doSendMessageToGroup(groupId, messageBody);
                    break;
                }
                case MSG_SEND_FILE_TO_GROUP: {
                    String groupIDToSendFile = msg.getData().getString(PARAM_USER_ID);
                    Logger.v(TAG, "handleMessage : MSG_SEND_FILE_TO_GROUP :: id = "+groupIDToSendFile);
                    String uriToSendFile = msg.getData().getString(PARAM_URI);
                    String descriptionToSendFile = msg.getData().getString(PARAM_DESCRIPTION);
                    doSendFileToGroup(groupIDToSendFile, uriToSendFile, descriptionToSendFile);
                    break;
                }
                default:
                    Logger.v(TAG, "handleMessage :: unknown message ["+msg.what+"]");
                    // Returning false tells the Handler that the message was not handled.
                    handled = false;
                    break;
            }
            return handled;
        }

        /**
         * Builds a chat message to the address, adds the user metadata subjects, and stamps it
         * with the current time; resent messages do not get these metadata subjects.
         */
        private void doSendMessage(String user, String messageBody) {
            // prepare message
            Message newMessage = new Message(user, Message.Type.chat);
            newMessage.setBody(messageBody);
            initUserMetaData(newMessage);
            final long messageTime = System.currentTimeMillis();
            doSendPreparedMessage(newMessage, messageTime);
        }

        /**
         * Builds a groupchat message to the room address in the same way as doSendMessage, so
         * doSendPreparedMessage records the local user as group sender.
         */
        private void doSendMessageToGroup(String groupId, String messageBody) {
            // prepare message
            Message newMessage = new Message(groupId, Message.Type.groupchat);
            newMessage.setBody(messageBody);
            initUserMetaData(newMessage);
            final long messageTime = System.currentTimeMillis();
            doSendPreparedMessage(newMessage, messageTime);
        }

        private void doMarkAsViewed(String userId, String messageID) {
            // The local status changes first. The receipt then tells the sender the id was seen,
            // and the sender's SeenReceiptReceivedListener marks its copy.
            ChatDataController.getInstance().changeMessageDeliveryStatus(messageID, ChatDataController.DS_SEEN);
            // send seen receipt
            Message message = new Message(userId);
            SeenReceipt read = new SeenReceipt(messageID);
            message.addExtension(read);
            smackSession.sendStanza(message);
        }

        private void doSendFile(String chatEntryID, String groupFromID, String uriStr, String description) {
            // Sends one file to one contact. The protocol resource is appended to the address,
            // because a file transfer needs a full address.
            FileTransferManager manager = smackSession.getFileTransferManager();
            // send file transfer request
            final OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(chatEntryID + Constants.PROTOCOL_RESOURCE);
            try {
                // The string must be an absolute file: URI, since File(URI) accepts only that
                // form.
                File targetFile = new File(URI.create(uriStr));
                if (!targetFile.exists()) {
                    Logger.w(TAG, "doSendFile :: file doesn't exist; uriStr = "+uriStr);
                    return;
                }
                // Stored as DS_SENT before sending, with the transfer's stream id as message id;
                // the receiver acknowledges that same stream id.
                ChatDataController.getInstance().saveChatMessage(ChatDataController.OUTGOING, chatEntryID, groupFromID, configuration.getUser(), uriStr, true, ChatDataController.DS_SENT,
                        System.currentTimeMillis(), description, transfer.getStreamID());
                // sendFile only begins the transfer; later failures of the transfer do not change
                // the stored status here.
                transfer.sendFile(targetFile, description);
            } catch (SmackException e) {
                Logger.e(TAG, "sendFile :: error while sending file uri = "+uriStr, e);
            }
        }

        private void doSendFileToGroup(String groupID, String uriStr, String description) {
            // Sends the file to each current room participant separately, and each one gets its
            // own stored row and stream id.
            MultiUserChat chat = getMultiUserChat(groupID);
            try {
                // If fetching the participants fails, no transfer is started at all.
                List<Occupant> groupEntries = chat.getParticipants();
                final String myID = configuration.getJID();
                // One timestamp is shared by all rows of this group send, so they sort together.
                final long time = System.currentTimeMillis();
                for (Occupant groupEntry:groupEntries) {
                    final String chatEntryID = groupEntry.getJid();
                    FileTransferManager manager = smackSession.getFileTransferManager();
                    // send file transfer request
                    final OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(chatEntryID + Constants.PROTOCOL_RESOURCE);
                    try {
                        // Rechecked for each participant; if the file is missing, every
                        // participant is skipped.
                        File targetFile = new File(URI.create(uriStr));
                        if (!targetFile.exists()) {
                            Logger.w(TAG, "doSendFileToGroup :: file doesn't exist; uriStr = "+uriStr);
                            continue;
                        }
                        ChatDataController.getInstance().saveChatMessage(ChatDataController.OUTGOING, chatEntryID, myID, configuration.getUser(), uriStr, true, ChatDataController.DS_SENT,
                                time, description, transfer.getStreamID());
                        transfer.sendFile(targetFile, description);
                    } catch (SmackException e) {
                        Logger.e(TAG, "sendFile :: error while sending file uri = "+uriStr, e);
                    }
                }
            } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                Logger.e(TAG, "doSendFileToGroup :: error while sending file to group; uri = "+uriStr, e);
            }
        }

        private void doUpdatePresenceRequest(String userId) {
            // A "subscribed" presence approves the contact's subscription, so the contact can see
            // this user's presence.
            Presence presenceUpdateRequest = new Presence(Presence.Type.subscribed);
            presenceUpdateRequest.setTo(userId);
            smackSession.sendStanza(presenceUpdateRequest);
        }

        private void doRemoveUser(String userId) {
            // The unsubscribe goes out before the roster entry and the local contact are removed;
            // roster failures are only logged.
            Presence response = new Presence(Presence.Type.unsubscribe);
            response.setTo(userId);
            smackSession.sendStanza(response);
            removeRosterEntry(userId);
            RosterDataController.getInstance().removeContact(userId);
        }

        private void doAddUser(String userId, String name) {
            // The request carries the local user name as status text. The peer's doUpdatePresence
            // uses that text as the name when it creates a roster entry for an unknown sender.
            Presence subscribeRequest = new Presence(Presence.Type.subscribe);
            subscribeRequest.setTo(userId);
            subscribeRequest.setStatus(configuration.getUser());
            smackSession.sendStanza(subscribeRequest);
            createRosterEntry(userId, name, null);
            RosterDataController.getInstance().saveContact(name, userId);
        }

        private void doUpdatePresence(Presence presence) {
            // Known roster contacts get the listed presence types stored under their roster name.
            // For an unknown sender other than the local user, a non-empty status is taken as its
            // name and a roster entry is created.
            String jabberID = getBareJID(presence.getFrom());
            Roster roster = smackSession.getRoster();
            RosterEntry rosterEntry = roster.getEntry(jabberID);
            if (rosterEntry != null) {
                switch (presence.getType()) {
                    case subscribe:
                    case subscribed:
                    case unsubscribed:
                    case available:
                    case error:
                    case unavailable:
                        RosterDataController.getInstance().updateRosterEntry(jabberID, rosterEntry.getName(), presence);
                        break;
                    default:
                        Logger.v(TAG, "handleMessage : MSG_UPDATE_PRESENCE :: skipping presence type = "+presence.getType());
                        break;
                }
            } else if (!jabberID.equals(configuration.getJID()) && !TextUtils.isEmpty(presence.getStatus())) {
                String userName = presence.getStatus();
                Logger.v(TAG, "handleMessage : MSG_UPDATE_PRESENCE :: creating roster entry for jabberID = "+jabberID+"; name = "+userName);
                createRosterEntry(jabberID, userName, null);
            }
        }

        private void doCreateMultiUserChat(String userId, String name) {
            // Creates the room with the local user as nickname and submits an empty form, which
            // takes the default configuration; then it joins and listens. Any failure stops before
            // the group is stored.
            MultiUserChat chat = getMultiUserChat(userId);
            try {
                chat.create(configuration.getUser());
                chat.sendConfigurationForm(new Form(DataForm.Type.submit));
                chat.join(configuration.getUser());
                chat.addMessageListener(XmppService.this);
                chat.addParticipantListener(XmppService.this);
                // The group is stored only after creation and join succeed, under the display name
                // and the lowercased room id.
                RosterDataController.getInstance().addGroup(name, userId);
            } catch (XMPPException.XMPPErrorException | SmackException e) {
                Logger.e(TAG, "handleMessage : MSG_CREATE_MULTI_USER_CHAT :: error", e);
            }
        }

        private void release() {
            // The flag is set before waiters on this object are notified, so they see it as
            // released.
            realeased.set(true);
            synchronized (this) {
                notifyAll();
            }
        }

        private boolean isReleased() {
            return realeased.get();
        }
    }

    /**
     * Receives in-app events from the bus and calls the local stub, so each request takes the same
     * queued path as a bound client's call.
     */
    @Subscribe
    public void handleMessageEvent(InAppMessageEvent event) {
        try {
            switch (event.getStatus()) {
                case InAppMessageEvent.OPEN_MESSENGER:
                    // The event's comm user is turned into an address and also used as the contact
                    // name.
                    talraVikServiceInterface.addUser(XMPPHelper.getJIDFromName(event.getCommUser()), event.getCommUser());
                    break;
                case InAppMessageEvent.SEND_MESSAGE_IN_APP:
                    talraVikServiceInterface.sendMessage(XMPPHelper.getJIDFromName(event.getCommUser()), event.getText());
                    // The same event object is reposted with the SAVE status once the send has
                    // been queued; queueing does not mean it was sent.
                    TalraVikApp.bus().post(event.changeStatus(InAppMessageEvent.SAVE_MESSAGE_IN_APP));
                    break;
            }
        } catch (RemoteException rex) {
            Log.e(getClass().getSimpleName(), rex.getMessage(), rex);
        }
    }
}
