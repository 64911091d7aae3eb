package com.talravik.app.messenger.service;

import com.talravik.app.messenger.Constants;
import com.talravik.app.messenger.TalravikMessengerConfig;
import com.talravik.app.messenger.service.status.seen.SeenReceipt;
import com.talravik.app.messenger.utils.Logger;
import com.talravik.app.messenger.utils.XMPPHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The user's session on the XMPP server: one plain (unencrypted) TCP connection to the configured
 * host, port and domain, logged in as the comm user with resource "Smack".
 *
 * Connecting, disconnecting and every state report run on the session's own thread, one after
 * the other, never on the caller's. The callback hears {@link ConnectionState#AUTHENTICATED} and
 * then {@link ConnectionState#ONLINE} after each login, and {@link ConnectionState#DISCONNECTED}
 * once when that login's connection is closed or lost; a connect attempt that fails before the
 * login reports DISCONNECTED too, so that its owner can try again. The session does not
 * reconnect by itself: its owner calls {@link #connect()} again. The available presence goes out
 * after the ONLINE report, so listeners added for AUTHENTICATED and ONLINE hear the messages the
 * server kept offline.
 */
public class SmackSession {

    /**
     * Listener of the session's state changes.
     */
    public interface SmackSessionStateCallback {
        void onSessionStateChanged(ConnectionState sessionState);
    }

    private static final String TAG = SmackSession.class.getSimpleName();

    static {
        // seen receipts are a custom extension: parse them so that their id reaches the listeners
        ProviderManager.addExtensionProvider(SeenReceipt.ELEMENT, SeenReceipt.NAMESPACE, new SeenReceipt.Provider());
    }

    private final SmackSessionStateCallback callback;
    private final XMPPTCPConnection connection;
    private final ExecutorService sessionThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final AtomicBoolean connecting = new AtomicBoolean();
    private final Map<ReceiptReceivedListener, StanzaListener> seenReceiptListeners = new HashMap<>();
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    /**
     * @param config   the user's credentials
     * @param callback hears the state changes
     */
    public SmackSession(TalravikMessengerConfig config, SmackSessionStateCallback callback) {
        this.callback = callback;
        XMPPTCPConnectionConfiguration configuration = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(config.getUser(), config.getPassword())
                .setServiceName(XMPPHelper.getDomain())
                .setHost(XMPPHelper.getHost())
                .setPort(XMPPHelper.getPort())
                .setResource(Constants.PROTOCOL_RESOURCE.substring(1))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                // sent by connect() once the callback has added its listeners
                .setSendPresence(false)
                .build();
        connection = new XMPPTCPConnection(configuration);
        connection.setPacketReplyTimeout(Constants.XMPP_SERVER_PACKET_REPLY_TIMEOUT);
        connection.addConnectionListener(new SessionConnectionListener());
        // the roster is loaded at each login only when it exists before it
        Roster.getInstanceFor(connection);
    }

    /**
     * Connects and logs in on the session's thread, unless an attempt is already running or the
     * session is logged in.
     */
    public void connect() {
        if (!connecting.compareAndSet(false, true)) {
            Logger.w(TAG, "connect :: a connection attempt is already running");
            return;
        }
        sessionThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doConnect();
                } finally {
                    connecting.set(false);
                }
            }
        });
    }

    /**
     * Closes the connection on the session's thread; the callback then hears DISCONNECTED if the
     * session was logged in.
     */
    public void disconnect() {
        sessionThread.execute(new Runnable() {
            @Override
            public void run() {
                Logger.v(TAG, "disconnect");
                connection.disconnect();
            }
        });
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isAuthenticated() {
        return connection.isAuthenticated();
    }

    public Roster getRoster() {
        return Roster.getInstanceFor(connection);
    }

    public ChatManager getChatManager() {
        return ChatManager.getInstanceFor(connection);
    }

    public MultiUserChatManager getMultiUserChatManager() {
        return MultiUserChatManager.getInstanceFor(connection);
    }

    public FileTransferManager getFileTransferManager() {
        return FileTransferManager.getInstanceFor(connection);
    }

    public ServerPingWithAlarmManager getServerPingWithAlarmManager() {
        return ServerPingWithAlarmManager.getInstanceFor(connection);
    }

    /**
     * Sends a stanza; when the session is not connected it is dropped and logged.
     */
    public void sendStanza(Stanza stanza) {
        try {
            connection.sendStanza(stanza);
        } catch (SmackException.NotConnectedException e) {
            Logger.e(TAG, "sendStanza :: not connected, dropped " + stanza.getStanzaId(), e);
        }
    }

    /**
     * Sends a message; when the session is not connected the callback gets the error.
     */
    public void sendMessageStanza(Message message, ExceptionCallback exceptionCallback) {
        try {
            connection.sendStanza(message);
        } catch (SmackException.NotConnectedException e) {
            exceptionCallback.processException(e);
        }
    }

    /**
     * The listener hears every presence stanza, subscription requests included, in the order they
     * arrive, so that a contact's later presence is the one stored.
     */
    public void registerPresenceListener(StanzaListener listener) {
        connection.addSyncStanzaListener(listener, StanzaTypeFilter.PRESENCE);
    }

    public void unregisterPresenceListener(StanzaListener listener) {
        connection.removeSyncStanzaListener(listener);
    }

    /**
     * The listener hears the delivery receipts of the messages the user sent.
     */
    public void registerDeliveryReceiptListener(ReceiptReceivedListener listener) {
        DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(listener);
    }

    public void unregisterDeliveryReceiptListener(ReceiptReceivedListener listener) {
        DeliveryReceiptManager.getInstanceFor(connection).removeReceiptReceivedListener(listener);
    }

    /**
     * The listener hears the seen receipts ({@link SeenReceipt}) of the messages the user sent,
     * with the id of the seen message.
     */
    public void registerSeenStatusReceiptListener(final ReceiptReceivedListener listener) {
        StanzaListener stanzaListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                SeenReceipt seenReceipt = packet.getExtension(SeenReceipt.ELEMENT, SeenReceipt.NAMESPACE);
                listener.onReceiptReceived(packet.getFrom(), packet.getTo(), seenReceipt.getId(), packet);
            }
        };
        synchronized (seenReceiptListeners) {
            seenReceiptListeners.put(listener, stanzaListener);
        }
        connection.addAsyncStanzaListener(stanzaListener, new AndFilter(StanzaTypeFilter.MESSAGE,
                new StanzaExtensionFilter(SeenReceipt.ELEMENT, SeenReceipt.NAMESPACE)));
    }

    public void unregisterSeenStatusReceiptListener(ReceiptReceivedListener listener) {
        StanzaListener stanzaListener;
        synchronized (seenReceiptListeners) {
            stanzaListener = seenReceiptListeners.remove(listener);
        }
        if (stanzaListener != null) {
            connection.removeAsyncStanzaListener(stanzaListener);
        }
    }

    private void doConnect() {
        if (connection.isAuthenticated()) {
            Logger.v(TAG, "connect :: already logged in");
            return;
        }
        try {
            if (!connection.isConnected()) {
                Logger.v(TAG, "connect :: connecting to " + connection.getServiceName());
                // after a lost connection this logs in again by itself
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login();
            }
        } catch (SmackException | IOException | XMPPException e) {
            Logger.e(TAG, "connect :: failed to connect or log in", e);
            connection.disconnect();
            changeState(ConnectionState.DISCONNECTED);
            return;
        }
        if (connection.isAuthenticated()) {
            changeState(ConnectionState.AUTHENTICATED);
            changeState(ConnectionState.ONLINE);
            sendStanza(new Presence(Presence.Type.available));
        }
    }

    /**
     * Runs on the session's thread.
     */
    private void changeState(ConnectionState state) {
        Logger.v(TAG, "changeState :: " + connectionState + " -> " + state);
        connectionState = state;
        callback.onSessionStateChanged(state);
    }

    private void onConnectionLost() {
        sessionThread.execute(new Runnable() {
            @Override
            public void run() {
                if (connectionState != ConnectionState.DISCONNECTED) {
                    changeState(ConnectionState.DISCONNECTED);
                }
            }
        });
    }

    private class SessionConnectionListener implements ConnectionListener {

        @Override
        public void connected(XMPPConnection xmppConnection) {
            Logger.v(TAG, "connected");
        }

        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
            Logger.v(TAG, "authenticated :: resumed = " + resumed);
        }

        @Override
        public void connectionClosed() {
            Logger.v(TAG, "connectionClosed");
            onConnectionLost();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Logger.e(TAG, "connectionClosedOnError", e);
            onConnectionLost();
        }

        @Override
        public void reconnectionSuccessful() {
            Logger.v(TAG, "reconnectionSuccessful");
        }

        @Override
        public void reconnectingIn(int seconds) {
            Logger.v(TAG, "reconnectingIn :: " + seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Logger.e(TAG, "reconnectionFailed", e);
        }
    }
}
