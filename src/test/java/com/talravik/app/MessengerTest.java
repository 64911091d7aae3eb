package com.talravik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.support.v7.widget.RecyclerView;

import com.talravik.app.db.Contact;
import com.talravik.app.db.MessageDetail;
import com.talravik.app.messenger.ITalravikService;
import com.talravik.app.messenger.ITalravikServiceCallback;
import com.talravik.app.messenger.contact.GroupContact;
import com.talravik.app.messenger.contact.PersonContact;
import com.talravik.app.messenger.data.ChatContentProvider;
import com.talravik.app.messenger.data.RosterContentProvider;
import com.talravik.app.messenger.data.RosterDataController;
import com.talravik.app.messenger.service.XmppService;
import com.talravik.app.messenger.service.status.seen.SeenReceipt;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.MessengerActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.si.packet.StreamInitiation;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The in-app messenger (J22, J23) against the real ejabberd on 127.0.0.1:5222. The app holds the
 * user who signed up last; the other user of each chat is a plain XMPP client ({@link Peer}).
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    /**
     * Milliseconds (10 seconds); used only as the peer connection's packet reply timeout.
     */
    private static final long TIMEOUT = 10000;

    /**
     * Filled by signUpPeer so tearDown can disconnect each one; the short-lived clashing logins in
     * droppedSessionReconnectsThroughTheAlarm are disconnected where they are made and never land
     * here.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() {
        // file transfers go through the server's SOCKS5 proxy (127.0.0.1:7625)
        Socks5Proxy.setLocalSocks5ProxyEnabled(false);
        Device.boot();
    }

    @After
    public void tearDown() throws Exception {
        // Only a started service has a session to end; the wait on the last logged state keeps the
        // session from still being open when the peers go.
        if (Device.service(XmppService.class) != null) {
            Device.app().stopService(new Intent(Device.app(), XmppService.class));
            Device.idle();
            Device.waitFor("the session to close", () -> {
                List<String> states = sessionStates();
                // The emptiness check comes first because get(size - 1) on an empty list would
                // throw inside the polled condition.
                return !states.isEmpty() && states.get(states.size() - 1).equals("DISCONNECTED");
            });
        }
        for (Peer peer : peers) {
            peer.connection.disconnect();
        }
    }

    @Test
    public void chatOneToOneThroughTheServerWithDeliveryReceipts() throws Exception {
        // Order matters: whoever signs up last holds the device, so the peer must sign up before
        // the device user.
        Peer peer = signUpPeer("fb-msg-1a", "Bea Peer", "bea.msg1@example.com", "+12025550141");
        Device.signUp("fb-msg-1b", "Ada Msg", "ada.msg1@example.com", "+12025550142");
        // Without this contact row the app does not know the peer's comm user as one of its
        // contacts.
        knowContact(peer.user, "Bea Peer");
        Device.launch();
        // Waiting for the echoed presence keeps the first chat from reaching the server before it
        // routes to the app.
        awaitOnline(1);

        // Opens the chat screen the way the app does for an in-app contact: the peer's comm user,
        // the IN_APP type and the display name.
        Intent intent = new Intent(Device.app(), MessengerActivity.class)
                .putExtra(MessengerActivity.COMM_USER_EXTRA, peer.user)
                .putExtra(MessengerActivity.TYPE_EXTRA, "IN_APP")
                .putExtra(MessengerActivity.EXTRA_NAME, "Bea Peer");
        final MessengerActivity chat = Device.open(intent);
        Device.type(chat.findViewById(R.id.et_message_box), "hello Bea");
        Device.click(chat.findViewById(R.id.ib_send_message));

        Message received = peer.next();
        assertEquals("hello Bea", received.getBody());
        // The sender is the app's full JID, so the app logs in with resource Smack, the same
        // resource the Peer class uses.
        assertEquals(Preferences.COMM_USER.get() + "@localhost/Smack", received.getFrom());
        // The app carries its send time in a subject with the language key param-time; only its
        // presence is checked.
        assertNotNull(received.getSubject("param-time"));
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.rv_message_list);
        assertTrue(Device.rows(messages).contains("hello Bea"));

        // the peer's delivery receipt reaches the app's receipt listener, which records it
        Message receipt = new Message(received.getFrom());
        receipt.addExtension(new DeliveryReceipt(received.getStanzaId()));
        peer.send(receipt);
        // ChatDataController logs the status change; the test matches only the logged text ending,
        // with the value 2 as it appears there.
        final String delivered = "message ID = " + received.getStanzaId() + "; new status = 2";
        Device.waitFor("the delivery receipt", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChatDataController")) {
                if (item.msg.endsWith(delivered)) {
                    return true;
                }
            }
            return false;
        });

        // The app must both show the reply and acknowledge it with a delivery receipt carrying the
        // reply's stanza id.
        String replyId = peer.chat(Preferences.COMM_USER.get(), "hi Ada");
        Device.waitFor("the reply on screen", () -> Device.rows(messages).contains("hi Ada"));
        assertEquals(replyId, peer.nextReceipt());

        // a file from the peer, who is not in the app's roster, is kept and acknowledged
        File photo = new File(Device.app().getCacheDir(), "bea.png");
        Files.write(photo.toPath(), "a picture".getBytes("UTF-8"));
        // File transfer needs the full JID, so the sender address from the received message is
        // reused.
        OutgoingFileTransfer out = FileTransferManager.getInstanceFor(peer.connection).createOutgoingFileTransfer(received.getFrom());
        out.sendFile(photo, "from Bea");
        waitDone(out);
        // The app acknowledges a received file with a receipt whose id is the transfer's stream
        // ID.
        assertEquals(out.getStreamID(), peer.nextReceipt());

        // an offer by no stream method the app takes fails, and the app reports it as failed
        StreamInitiation offer = new StreamInitiation();
        offer.setTo(received.getFrom());
        offer.setType(IQ.Type.set);
        offer.setSessionID("no-method");
        offer.setMimeType("image/png");
        offer.setFile(new StreamInitiation.File("bea.png", 9));
        FormField method = new FormField("stream-method");
        method.setType(FormField.Type.list_single);
        method.addOption(new FormField.Option("urn:example:none"));
        DataForm methods = new DataForm(DataForm.Type.form);
        methods.addField(method);
        offer.setFeatureNegotiationForm(methods);
        peer.send(offer);
        // The failure is observed only through the XmppService log line ending in
        // onFileLoadingFailure.
        Device.waitFor("the failed offer", () -> ShadowLog.getLogsForTag("XmppService").stream()
                .anyMatch(item -> item.msg.endsWith("onFileLoadingFailure")));
    }

    @Test
    public void boundClientRunsRosterGroupFileAndSeenCalls() throws Exception {
        final Peer peer = signUpPeer("fb-msg-2a", "Cleo Peer", "cleo.msg2@example.com", "+12025550143");
        Device.signUp("fb-msg-2b", "Dan Msg", "dan.msg2@example.com", "+12025550144");
        knowContact(peer.user, "Cleo Peer");
        Device.launch();
        awaitOnline(1);
        // Bare JIDs of both sides on the server's localhost domain, used for roster, group and
        // receipt calls.
        final String me = Preferences.COMM_USER.get() + "@localhost";
        final String peerJid = peer.user + "@localhost";
        XmppService service = Device.service(XmppService.class);
        // asInterface on a binder from the same process returns the local stub, so each client
        // call below runs directly in the service.
        ITalravikService client = ITalravikService.Stub.asInterface(service.onBind(new Intent(Device.app(), XmppService.class)));
        assertTrue(client.isAuthenticated());
        // An empty callback; it exists only to check that register and unregister change the
        // service's callback count.
        ITalravikServiceCallback callback = new ITalravikServiceCallback.Stub() {
            @Override
            public void connectionStateChanged(int connectionState) {
            }

            @Override
            public void onPresenceChanged(String user, int presence) {
            }

            @Override
            public void onNewMessage(String user, String message) {
            }
        };
        client.registerServiceCallback(callback);
        // The count is read by reflection from the service's RemoteCallbackList field.
        assertEquals(1, callbacksOf(service).getRegisteredCallbackCount());

        // a roster contact: the peer accepts the subscription and the presence it shows is stored
        peer.send(new Presence(Presence.Type.available, "on the bus", 0, Presence.Mode.available));
        client.addUser(peerJid, "Cleo Peer");
        Device.waitFor("the subscription", () -> {
            // the peer lets the app see its presence (both when the app's grant arrived first)
            RosterEntry entry = Roster.getInstanceFor(peer.connection).getEntry(me);
            // from means the peer shares its presence with the app; both covers the case where the
            // app's own grant arrived first.
            return entry != null && (entry.getType() == RosterPacket.ItemType.from || entry.getType() == RosterPacket.ItemType.both);
        });
        Device.waitFor("the presence", () -> {
            // The app's conversation row for a person is keyed by the bare JID, and its presence
            // field holds the peer's status text.
            com.talravik.app.db.Message row = com.talravik.app.db.Message.findByCommUser(peerJid);
            return row != null && "on the bus".equals(row.presence);
        });

        // a group on the conference domain: add the peer, send to it, remove the peer, leave
        final String room = client.createGroup("Team");
        assertTrue(room, room.endsWith("@conference.localhost"));
        Device.waitFor("the group", () -> RosterDataController.getInstance().getGroups().containsKey(room));
        client.addUserToGroup(room, peerJid);
        final MultiUserChat peerRoom = peer.nextInvitation();
        assertEquals(room, peerRoom.getRoom());
        // The peer joins with its own user name as nickname so it receives the room's messages.
        peerRoom.join(peer.user);
        client.sendMessageToGroup(room, "hello team");
        // The room reflects the app's message to every occupant, so the peer sees it as type
        // groupchat.
        Message groupMessage = peer.next();
        assertEquals(Message.Type.groupchat, groupMessage.getType());
        assertEquals("hello team", groupMessage.getBody());
        Message hi = peerRoom.createMessage();
        hi.setBody("hi all");
        peerRoom.sendMessage(hi);
        Device.waitFor("the group's message stored", () -> {
            // Group conversations are stored under the room's local part, the text before "@",
            // with type GROUP_IN_APP and the last message text.
            com.talravik.app.db.Message stored = com.talravik.app.db.Message.findByCommUser(room.split("@")[0]);
            return stored != null && com.talravik.app.db.Message.GROUP_IN_APP.equals(stored.type) && "hi all".equals(stored.lastMessage);
        });
        // The app sends a delivery receipt for room messages too, naming the message's stanza id.
        assertEquals(hi.getStanzaId(), peer.nextReceipt());
        // each stored with its sender: the app's own message comes back from the room as its own
        awaitStored(room.split("@")[0], "hello team");
        // Each stored message names its sender: "hi all" must be from the peer and every other
        // one, including the echoed "hello team", from the app's own bare JID.
        for (MessageDetail detail : MessageDetail.findByCommUser(room.split("@")[0])) {
            assertEquals(detail.text, "hi all".equals(detail.text) ? peerJid : me, detail.senderCommUser);
        }
        client.removeUserFromGroup(room, peerJid);
        // Removing the peer from the group takes it out of the room, which the peer sees as no
        // longer joined.
        Device.waitFor("the peer out of the group", () -> !peerRoom.isJoined());
        client.leaveGroup(room);
        // After leaving, the group is gone from the controller and the room reports no occupants,
        // the peer having been removed already.
        Device.waitFor("the group left", () -> !RosterDataController.getInstance().getGroups().containsKey(room)
                && MultiUserChatManager.getInstanceFor(peer.connection).getRoomInfo(room).getOccupantsCount() == 0);

        // the peer's own group: the app joins on the invitation, keeps the group and hears it
        final MultiUserChat cleos = MultiUserChatManager.getInstanceFor(peer.connection).getMultiUserChat(peer.user + "-room@conference.localhost");
        cleos.create(peer.user);
        cleos.sendConfigurationForm(new Form(DataForm.Type.submit));
        // The invitation goes to the app's bare JID, and the app is expected to join on it by
        // itself.
        cleos.invite(me, "join us");
        Device.waitFor("the invited group", () -> RosterDataController.getInstance().getGroups().containsKey(cleos.getRoom()));
        Message welcome = cleos.createMessage();
        welcome.setBody("welcome");
        cleos.sendMessage(welcome);
        awaitStored(peer.user + "-room", "welcome");
        // The app's receipt for the room's welcome names that message's stanza id.
        assertEquals(welcome.getStanzaId(), peer.nextReceipt());

        // a file each way; the received one is kept and acknowledged
        byte[] photo = "not really a png".getBytes("UTF-8");
        File outgoing = new File(Device.app().getCacheDir(), "photo.png");
        Files.write(outgoing.toPath(), photo);
        // The service takes the file as a URI string; the peer accepts the offer and the bytes
        // must arrive unchanged.
        client.sendFile(peerJid, outgoing.toURI().toString(), "a photo");
        FileTransferRequest request = peer.nextFile();
        assertEquals("a photo", request.getDescription());
        File received = new File(Device.app().getCacheDir(), "received.png");
        IncomingFileTransfer in = request.accept();
        // recieveFile is the Smack method's own spelling.
        in.recieveFile(received);
        waitDone(in);
        assertArrayEquals(photo, Files.readAllBytes(received.toPath()));

        // The transfer to the app targets its full JID with resource Smack.
        OutgoingFileTransfer out = FileTransferManager.getInstanceFor(peer.connection).createOutgoingFileTransfer(me + "/Smack");
        out.sendFile(outgoing, "from Cleo");
        waitDone(out);
        assertEquals(out.getStreamID(), peer.nextReceipt());
        // The app saves a received file in its files directory named after the transfer's stream
        // ID plus ".png".
        assertArrayEquals(photo, Files.readAllBytes(new File(Device.app().getFilesDir(), out.getStreamID() + ".png").toPath()));

        // seen receipt for the peer's message
        String messageId = peer.chat(Preferences.COMM_USER.get(), "did you see this?");
        awaitStored(peer.user, "did you see this?");
        // the receipt goes once the conversation is saved, so the removal below comes after that save
        assertEquals(messageId, peer.nextReceipt());
        // markAsViewed sends a seen receipt that names the peer's message id; the peer's stanza
        // listener queues that id.
        client.markAsViewed(peerJid, messageId);
        assertEquals(messageId, peer.nextSeen());

        // the contact removed: no subscription left on the server, no row in the app
        client.removeUser(peerJid);
        Device.waitFor("the contact removed", () -> {
            RosterEntry entry = Roster.getInstanceFor(peer.connection).getEntry(me);
            // The peer's roster entry for the app may be gone or left with type none; either
            // counts as no subscription, and the app's conversation row must be deleted.
            return (entry == null || entry.getType() == RosterPacket.ItemType.none)
                    && com.talravik.app.db.Message.findByCommUser(peerJid) == null;
        });

        client.unregisterServiceCallback(callback);
        // Unregistering brings the count back to 0.
        assertEquals(0, callbacksOf(service).getRegisteredCallbackCount());
    }

    @Test
    public void droppedSessionReconnectsThroughTheAlarm() throws Exception {
        // Checks that a session dropped by the server is restored through a scheduled reconnect
        // alarm and that the backoff starts again after a successful login.
        Peer peer = signUpPeer("fb-msg-3a", "Eve Peer", "eve.msg3@example.com", "+12025550145");
        Device.signUp("fb-msg-3b", "Finn Msg", "finn.msg3@example.com", "+12025550146");
        String me = Preferences.COMM_USER.get();
        knowContact(peer.user, "Eve Peer");
        Device.launch();
        awaitOnline(1);
        peer.chat(me, "before the drop");
        awaitStored(peer.user, "before the drop");

        // the server drops the session when another client logs in with the same resource
        new Peer(me, Preferences.COMM_SECURITY.get()).connection.disconnect();
        // Robolectric's shadow lets the test read the scheduled alarms and fire one without real
        // time passing.
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        Device.waitFor("the reconnect alarm", () -> reconnectAlarm(alarms) != null);
        // Exactly three states so far: one login followed by the drop, with no reconnect yet.
        assertEquals(Arrays.asList("AUTHENTICATED", "ONLINE", "DISCONNECTED"), sessionStates());
        ShadowAlarmManager.ScheduledAlarm reconnect = reconnectAlarm(alarms);
        // The delay is the alarm's trigger time minus now; the first retry must fall in (1000,
        // 5000] ms.
        long delay = reconnect.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(delay), delay > 1000 && delay <= 5000);

        // the alarm goes off: the service logs in again and hears the same peer again
        alarms.fireAlarm(reconnect);
        Device.idle();
        // Two ONLINE states and two echoed presences, one per login, before the peer chats again.
        awaitOnline(2);
        assertEquals(Arrays.asList("AUTHENTICATED", "ONLINE", "DISCONNECTED", "AUTHENTICATED", "ONLINE"), sessionStates());
        peer.chat(me, "after the drop");
        awaitStored(peer.user, "after the drop");

        // logged in again, the next drop waits the shortest time again
        new Peer(me, Preferences.COMM_SECURITY.get()).connection.disconnect();
        // Six states means AUTHENTICATED, ONLINE, DISCONNECTED twice over; only then is the alarm
        // checked.
        Device.waitFor("the second reconnect alarm", () -> sessionStates().size() == 6 && reconnectAlarm(alarms) != null);
        delay = reconnectAlarm(alarms).getTriggerAtMs() - System.currentTimeMillis();
        // The same (1000, 5000] ms window as the first drop shows the wait was reset by the
        // successful login.
        assertTrue(String.valueOf(delay), delay > 1000 && delay <= 5000);
    }

    @Test
    public void failedLoginIsTriedAgainLaterEachTime() throws Exception {
        Device.signUp("fb-msg-4", "Gus Msg", "gus.msg4@example.com", "+12025550147");
        // The password is replaced after signup, so each login the service tries is refused.
        Preferences.COMM_SECURITY.set("not the password");
        Device.launch();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        Device.waitFor("the reconnect alarm", () -> reconnectAlarm(alarms) != null);
        long delay = reconnectAlarm(alarms).getTriggerAtMs() - System.currentTimeMillis();
        // The first retry after a failed login waits more than 1 and at most 5 seconds.
        assertTrue(String.valueOf(delay), delay > 1000 && delay <= 5000);

        alarms.fireAlarm(reconnectAlarm(alarms));
        Device.idle();
        // A refused login logs only DISCONNECTED, so two states means two attempts.
        Device.waitFor("the second attempt", () -> sessionStates().size() == 2 && reconnectAlarm(alarms) != null);
        delay = reconnectAlarm(alarms).getTriggerAtMs() - System.currentTimeMillis();
        // The second consecutive failure waits longer, in (5000, 10000] ms, so the wait grows
        // while logins keep failing.
        assertTrue(String.valueOf(delay), delay > 5000 && delay <= 10000);
        assertEquals(Arrays.asList("DISCONNECTED", "DISCONNECTED"), sessionStates());
    }

    @Test
    public void chatRowUpdatesByItsUriAndListenersMayLeaveWhenNotified() throws Exception {
        ContentResolver resolver = Device.app().getContentResolver();
        ContentValues row = new ContentValues();
        // Every column gets the string "0"; only the row count and the update count matter here.
        for (String column : new String[]{"date", "from_me", "jid", "name", "body", "is_file_name"}) {
            row.put(column, "0");
        }
        // Two rows are inserted so the update through the first row's URI can show it touches only
        // that row: it reports 1, not 2.
        Uri first = resolver.insert(ChatContentProvider.CONTENT_URI, row);
        resolver.insert(ChatContentProvider.CONTENT_URI, row);
        row.put("body", "edited");
        assertEquals(1, resolver.update(first, row, null, null));

        // a controller observing this device's provider
        Field instance = RosterDataController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final RosterDataController roster = RosterDataController.getInstance();
        final List<String> heard = new ArrayList<>();
        // This listener unregisters itself while being notified, so the test checks that removal
        // during a notification neither breaks delivery to the others nor repeats it.
        roster.registerRosterDataListener(new RosterDataController.RosterDataListener() {
            @Override
            public void onRosterDataChanged(List<PersonContact> entries) {
                roster.unregisterRosterDataListener(this);
                heard.add("roster once");
            }
        });
        roster.registerRosterDataListener(entries -> heard.add("roster"));
        roster.registerGroupDataListener(new RosterDataController.GroupDataListener() {
            @Override
            public void onGroupDataChanged(Map<String, GroupContact> groups) {
                roster.unregisterGroupDataListener(this);
                heard.add("groups once");
            }
        });
        roster.registerGroupDataListener(groups -> heard.add("groups"));
        // A change on the roster URI should reach the roster listeners, while addGroup should
        // reach the group listeners.
        resolver.notifyChange(RosterContentProvider.ROSTER_URI, null);
        roster.addGroup("Team", "team@conference.localhost");
        // the provider tells of its changes after a pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each self-removing listener is heard once, and all listeners run in registration order.
        assertEquals(Arrays.asList("roster once", "roster", "groups once", "groups"), heard);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /**
     * Signs the other user up through the app's own flow and keeps the XMPP credentials the
     * backend gave; the user who signs up next holds the device.
     */
    private Peer signUpPeer(String facebookId, String name, String email, String phone) throws Exception {
        // Signing up through the app leaves this user's comm user and password in Preferences,
        // which the Peer logs in with.
        Device.signUp(facebookId, name, email, phone);
        // Created before the device user signs up, since that signup overwrites these preferences.
        Peer peer = new Peer(Preferences.COMM_USER.get(), Preferences.COMM_SECURITY.get());
        peers.add(peer);
        return peer;
    }

    /** The peer as the contact sync leaves it on the device: a contact with its comm user. */
    private static void knowContact(String commUser, String name) {
        Contact contact = Contact.createOrUpdate(1, name);
        // The comm user links the contact to the peer's XMPP account.
        contact.commUser = commUser;
        contact.save();
    }

    private static RemoteCallbackList<?> callbacksOf(XmppService service) throws Exception {
        // The field name must match XmppService's private field; a rename fails this lookup with
        // NoSuchFieldException.
        Field field = XmppService.class.getDeclaredField("serviceCallbacks");
        field.setAccessible(true);
        return (RemoteCallbackList<?>) field.get(service);
    }

    private static ShadowAlarmManager.ScheduledAlarm reconnectAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The reconnect alarm is recognised only by its pending intent's action; null comes
            // back when none is scheduled.
            if ("com.talravik.app.RECONNECT_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static void awaitStored(final String commUser, final String text) throws Exception {
        // Polls the stored messages of one conversation until one has exactly the given text.
        Device.waitFor("stored: " + text, () -> {
            for (MessageDetail detail : MessageDetail.findByCommUser(commUser)) {
                if (text.equals(detail.text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The states XmppService has heard from its session, in order. */
    private static List<String> sessionStates() {
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XmppService")) {
            // Only lines with this exact prefix count; the rest of the line is the state name,
            // such as ONLINE or DISCONNECTED.
            if (item.msg.startsWith("onSessionStateChanged :: sessionState = ")) {
                states.add(item.msg.substring("onSessionStateChanged :: sessionState = ".length()));
            }
        }
        return states;
    }

    /**
     * Waits until XmppService has heard ONLINE the given number of times and the server has echoed
     * the available presence sent after each. Only then does the server route a message to the
     * user's bare JID to the app: one it routes just before goes to offline storage, and the server
     * can miss it there while it hands on that storage at the presence (the next login gets it).
     */
    private static void awaitOnline(final int times) throws Exception {
        // Matches the from attribute of the app's own presence as it appears in the logged stanza.
        final String ownPresence = "from='" + Preferences.COMM_USER.get() + "@";
        Device.waitFor("ONLINE x" + times, () -> {
            int echoed = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XmppService")) {
                if (item.msg.startsWith("PresenceStanzaListener :: processPacket") && item.msg.contains(ownPresence)) {
                    echoed++;
                }
            }
            // Both counts must reach the target; for example awaitOnline(2) after a reconnect
            // needs two ONLINE states and two echoed presences.
            return Collections.frequency(sessionStates(), "ONLINE") >= times && echoed >= times;
        });
    }

    private static void waitDone(final FileTransfer transfer) throws Exception {
        Device.waitFor("the file transfer", transfer::isDone);
        // A transfer can be done yet failed or cancelled, so the status must also be complete.
        assertEquals(FileTransfer.Status.complete, transfer.getStatus());
    }

    /** The other side of the chat: a plain XMPP client logged in as the other user. */
    private static final class Peer {
        /**
         * Each queue is filled by a Smack listener and drained by poll, so each next call takes
         * the oldest item not yet taken.
         */
        final String user;
        final XMPPTCPConnection connection;
        final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
        final BlockingQueue<String> receipts = new LinkedBlockingQueue<>();
        final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        final BlockingQueue<MultiUserChat> invitations = new LinkedBlockingQueue<>();
        final BlockingQueue<FileTransferRequest> files = new LinkedBlockingQueue<>();

        Peer(String user, String password) throws Exception {
            this.user = user;
            // Logs in as the given user on service localhost with resource Smack, without TLS.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(user, password)
                    .setServiceName("localhost")
                    .setHost("127.0.0.1")
                    .setPort(5222)
                    .setResource("Smack")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
            // a busy server may answer the roster request late
            connection.setPacketReplyTimeout(TIMEOUT);
            // The MESSAGE filter guarantees the cast below; receipts and seen receipts arrive as
            // messages too.
            connection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processPacket(Stanza stanza) {
                    Message message = (Message) stanza;
                    // invitations come as normal messages with a body
                    if (message.getBody() != null && message.getType() != Message.Type.normal) {
                        messages.add(message);
                    }
                    // A seen receipt is queued by its id whether or not the message also has a
                    // body.
                    SeenReceipt seenReceipt = message.getExtension(SeenReceipt.ELEMENT, SeenReceipt.NAMESPACE);
                    if (seenReceipt != null) {
                        seen.add(seenReceipt.getId());
                    }
                }
            }, StanzaTypeFilter.MESSAGE);
            DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(new ReceiptReceivedListener() {
                @Override
                public void onReceiptReceived(String from, String to, String id, Stanza receipt) {
                    receipts.add(id);
                }
            });
            MultiUserChatManager.getInstanceFor(connection).addInvitationListener(new InvitationListener() {
                @Override
                public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
                    invitations.add(room);
                }
            });
            FileTransferManager.getInstanceFor(connection).addFileTransferListener(new FileTransferListener() {
                @Override
                public void fileTransferRequest(FileTransferRequest request) {
                    files.add(request);
                }
            });
            // Connecting and logging in come after every listener is added, so nothing that
            // arrives right after login is lost.
            connection.connect();
            connection.login();
        }

        /** Sends a chat message to a comm user and gives its id. */
        String chat(String to, String text) throws Exception {
            // Addressed to the bare JID so the server routes it to the app's session.
            Message message = new Message(to + "@localhost", Message.Type.chat);
            message.setBody(text);
            send(message);
            // The id is the one already set on the stanza, which the app's receipts must name.
            return message.getStanzaId();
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

        String nextSeen() throws Exception {
            return poll(seen);
        }

        MultiUserChat nextInvitation() throws Exception {
            return poll(invitations);
        }

        FileTransferRequest nextFile() throws Exception {
            return poll(files);
        }

        /**
         * queue.poll does not block, so the wait repeats it; the item is kept in a list because
         * the lambda cannot assign a local, and add returning true ends the wait.
         */
        private static <T> T poll(final BlockingQueue<T> queue) throws Exception {
            final List<T> got = new ArrayList<>();
            Device.waitFor("the peer to receive", () -> {
                T item = queue.poll();
                return item != null && got.add(item);
            });
            return got.get(0);
        }
    }
}
