package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.talravik.app.db.Contact;
import com.talravik.app.messenger.service.XmppService;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.MessengerActivity;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    private static final long TIMEOUT = 10000;

    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() {
        // file transfers go through the server's SOCKS5 proxy (127.0.0.1:7625)
        Socks5Proxy.setLocalSocks5ProxyEnabled(false);
        Device.boot();
    }

    @After
    public void tearDown() throws Exception {
        if (Device.service(XmppService.class) != null) {
            Device.app().stopService(new Intent(Device.app(), XmppService.class));
            Device.idle();
            waitFor("DISCONNECTED", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sessionStates().contains("DISCONNECTED");
                }
            });
        }
        for (Peer peer : peers) {
            peer.connection.disconnect();
        }
    }

    @Test
    public void chatOneToOneThroughTheServerWithDeliveryReceipts() throws Exception {
        final Peer peer = signUpPeer("fb-msg-1a", "Bea Peer", "bea.msg1@example.com", "+12025550141");
        Device.signUp("fb-msg-1b", "Ada Msg", "ada.msg1@example.com", "+12025550142");
        knowContact(peer.user, "Bea Peer");
        Device.launch();
        awaitOnline(1);

        Intent intent = new Intent(Device.app(), MessengerActivity.class)
                .putExtra(MessengerActivity.COMM_USER_EXTRA, peer.user)
                .putExtra(MessengerActivity.TYPE_EXTRA, "IN_APP")
                .putExtra(MessengerActivity.EXTRA_NAME, "Bea Peer");
        final MessengerActivity chat = Device.open(intent);
        ((EditText) chat.findViewById(R.id.et_message_box)).setText("hello Bea");
        chat.findViewById(R.id.ib_send_message).performClick();
        Device.idle();

        Message received = peer.next();
        assertEquals("hello Bea", received.getBody());
        assertEquals(Preferences.COMM_USER.get() + "@localhost/Smack", received.getFrom());
        assertNotNull(received.getSubject("param-time"));
        assertTrue(shownTexts(chat).contains("hello Bea"));

        peer.send(receiptFor(received, received.getFrom()));
        final String delivered = "message ID = " + received.getStanzaId() + "; new status = 2";
        waitFor("delivery receipt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("ChatDataController", delivered);
            }
        });

        Message reply = new Message(received.getFrom(), Message.Type.chat);
        reply.setBody("hi Ada");
        peer.send(reply);
        waitFor("reply shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTexts(chat).contains("hi Ada");
            }
        });
        assertEquals(reply.getStanzaId(), peer.nextReceipt());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * Signs the other user up through the app's own flow and keeps the XMPP credentials the
     * backend gave; the user who signs up next holds the device.
     */
    private Peer signUpPeer(String facebookId, String name, String email, String phone) throws Exception {
        Device.signUp(facebookId, name, email, phone);
        Peer peer = new Peer(Preferences.COMM_USER.get(), Preferences.COMM_SECURITY.get());
        peers.add(peer);
        return peer;
    }

    /** The peer as the contact sync leaves it on the device: a contact with its comm user. */
    private static void knowContact(String commUser, String name) {
        Contact contact = new Contact();
        contact.name = name;
        contact.commUser = commUser;
        contact.save();
    }

    private static Message receiptFor(Message message, String to) {
        Message receipt = new Message(to);
        receipt.addExtension(new DeliveryReceipt(message.getStanzaId()));
        return receipt;
    }

    private static List<String> shownTexts(MessengerActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_message_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_message_content)).getText().toString());
        }
        return texts;
    }

    private static List<String> sessionStates() {
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XmppService")) {
            if (item.msg.startsWith("onSessionStateChanged :: sessionState = ")) {
                states.add(item.msg.substring("onSessionStateChanged :: sessionState = ".length()));
            }
        }
        return states;
    }

    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until XmppService has heard ONLINE the given number of times. */
    private static void awaitOnline(final int times) throws Exception {
        waitFor("ONLINE x" + times, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int online = 0;
                for (String state : sessionStates()) {
                    if (state.equals("ONLINE")) {
                        online++;
                    }
                }
                return online >= times;
            }
        });
    }

    /** Runs the main looper until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Device.idle();
    }

    /** The other side of the chat: a plain XMPP client logged in as the other user. */
    private static final class Peer {
        final String user;
        final XMPPTCPConnection connection;
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        final BlockingQueue<String> receipts = new LinkedBlockingQueue<>();

        Peer(String user, String password) throws Exception {
            this.user = user;
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(user, password)
                    .setServiceName("localhost")
                    .setHost("127.0.0.1")
                    .setPort(5222)
                    .setResource("Smack")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza) {
                    Message message = (Message) stanza;
                    if (message.getBody() != null) {
                        messages.add(message);
                    }
                }
            }, StanzaTypeFilter.MESSAGE);
            DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(new ReceiptReceivedListener() {
                @Override
                public void onReceiptReceived(String from, String to, String id, Stanza receipt) {
                    receipts.add(id);
                }
            });
            connection.connect();
            connection.login();
        }

        void send(Stanza stanza) throws Exception {
            connection.sendStanza(stanza);
        }

        Message next() throws Exception {
            return poll(messages);
        }

        String nextReceipt() throws Exception {
            return poll(receipts);
        }

        private static <T> T poll(BlockingQueue<T> queue) throws Exception {
            long end = System.currentTimeMillis() + TIMEOUT;
            T item;
            while ((item = queue.poll()) == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the peer received nothing");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return item;
        }
    }
}
