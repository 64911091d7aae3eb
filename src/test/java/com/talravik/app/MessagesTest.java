/*
 * Robolectric tests of messaging, each on a freshly booted device. The new chat and new SMS
 * buttons lead through a contact picker and a number dialog to MessengerActivity. An SMS is sent
 * only after the user has a number of their own. An SMS arrives by push, showing an unread count,
 * a tab badge and a notice. The rows must keep their own contact and count while scrolling and
 * across a configuration change. The helpers open the messages tab, build the messenger intent,
 * type and send, and read the visible rows as "name|count|message".
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.messenger.data.ChatDataController;
import com.talravik.app.messenger.utils.XMPPHelper;
import com.talravik.app.view.activity.ContactSearchActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.activity.SelectNumberActivity;
import com.talravik.app.view.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J19 the conversation list and the new SMS / new chat buttons, J20 send an SMS, J21 receive an
 * SMS by push.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void newChatAndNewSmsGoThroughThePickerToTheMessengerAndTheListShowsTheChat() throws Exception {
        // Bea signs up and logs out, so she exists as an app user while another account holds the
        // main screen.
        Device.signUp("fb-messages-bea", "Bea Vale", "messages.bea@example.com", "+13035550170");
        Device.logOut();
        Device.addDeviceContact("Bea Vale", "303 555 0170");
        Device.addDeviceContact("Carl Moss", "303 555 0171", "303 555 0172");
        MainActivity main = Device.mainScreen("messages-list", "+13035550173");
        // The contact sync runs before the tab opens, so both pickers see the device contacts
        // already matched.
        Device.post(new ContactsSyncEvent(Device.app()));
        Device.runRequestedSyncs();
        MessageFragment messages = messagesTab(main);

        // a new chat offers the app's users only
        messages.getView().findViewById(R.id.fa_new_inapp).performClick();
        ContactSearchActivity picker = Device.openNext();
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        // "B" is a section header row; Carl Moss is absent because he never signed up.
        assertEquals(Arrays.asList("B", "Bea Vale"), Device.rows(found));
        Device.click(Device.row(found, "Bea Vale"));
        // The dialog lists the number normalised: "303 555 0170" becomes "13035550170".
        Device.click(Device.row(Device.dialog(), "13035550170"));
        MessengerActivity chat = Device.openNext();
        assertEquals("IN_APP", chat.getIntent().getStringExtra("type"));
        assertEquals("Bea Vale", chat.getSupportActionBar().getTitle());
        send(chat, "Hi Bea");
        Device.close(chat);
        // The middle field is empty because the user's own message counts as nothing unread.
        assertEquals(Arrays.asList("Bea Vale||Hi Bea"), conversations(messages));

        // a new SMS offers every contact with a phone number, once, and its numbers
        messages.getView().findViewById(R.id.fa_new_sms).performClick();
        picker = Device.openNext();
        found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("B", "Bea Vale", "C", "Carl Moss"), Device.rows(found));
        Device.click(Device.row(found, "Carl Moss"));
        // The dialog's texts are the contact's name followed by each of his two numbers.
        assertEquals(Arrays.asList("Carl Moss", "13035550171", "13035550172"), Device.texts(Device.dialog()));
        Device.click(Device.row(Device.dialog(), "13035550172"));
        MessengerActivity sms = Device.openNext();
        assertEquals("SMS", sms.getIntent().getStringExtra("type"));
        assertEquals("Carl Moss", sms.getSupportActionBar().getTitle());
        assertEquals("13035550172", sms.getSupportActionBar().getSubtitle());
    }

    @Test
    public void anSmsGoesOutFromTheUsersOwnNumberWhichTheyAreOfferedFirst() {
        Device.signUp("fb-messages-send", "Send User", "messages.send@example.com", "+13035550180");
        MessengerActivity sms = Device.open(smsTo("Carl Moss", "13035550181"));
        // Without a number of their own, sending shows the buy-number offer and keeps the typed
        // text in the box.
        send(sms, "Hi Carl");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sms.getString(R.string.notification_messenger_buy_number), Device.dialogText());
        assertEquals("Hi Carl", ((EditText) sms.findViewById(R.id.et_message_box)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SelectNumberActivity select = Device.openNext();
        assertEquals("SUBSCRIPT_US_FREE", select.getIntent().getStringExtra("product_code_extra"));
        Device.close(select);
        // With a free number claimed, the same send goes out: the box clears, the bubble shows and
        // the stored conversation is marked read.
        Device.claimFreeNumber();

        send(sms, "Hi Carl");
        assertEquals("", ((EditText) sms.findViewById(R.id.et_message_box)).getText().toString());
        assertEquals(Arrays.asList("Hi Carl"), Device.rows((RecyclerView) sms.findViewById(R.id.rv_message_list)));
        Message stored = Message.findBySenderNumber("13035550181").get(0);
        assertEquals(sms.getString(R.string.last_sent_message_prefix) + " : Hi Carl", stored.lastMessage);
        assertTrue(stored.isRead());
    }

    @Test
    public void anSmsFromOneUserReachesTheOtherByPushUnreadWithTheBadgeAndANotice() throws Exception {
        Device.signUp("fb-messages-to", "Bea Vale", "messages.to@example.com", "+13035550190");
        Device.signUp("fb-messages-from", "Ann Lake", "messages.from@example.com", "+13035550191");
        // Ann claims a number and sends to Bea's number; the push below names that number as
        // sender.
        String from = Device.claimFreeNumber();
        MessengerActivity sms = Device.open(smsTo("Bea Vale", "13035550190"));
        send(sms, "Lunch at one?");
        Device.close(sms);

        // Signing up again with Bea's details switches the device back to her account before
        // reading her list.
        Device.signUp("fb-messages-to", "Bea Vale", "messages.to@example.com", "+13035550190");
        MainActivity main = Device.openMain();
        MessageFragment messages = messagesTab(main);
        assertEquals(new ArrayList<String>(), conversations(messages));
        // The check_message push carries the text and sender number; it alone fills the list,
        // which was empty just before.
        Device.push("{\"type\":\"check_message\",\"message\":\"Lunch at one?\",\"result\":{\"sender_ciao_number\":\"" + from + "\"}}");
        assertEquals(Arrays.asList(from + "|(1)|Lunch at one?"), conversations(messages));
        // Tab 3 is the messages tab; its custom view holds the unread badge.
        View badge = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).getCustomView().findViewById(R.id.notification_count);
        assertEquals(Arrays.asList("1"), Device.texts(badge));
        assertTrue(Device.texts(main).contains(from + " : Lunch at one?"));

        ((RecyclerView) messages.getView().findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        MessengerActivity read = Device.openNext();
        assertEquals(Arrays.asList("Lunch at one?"), Device.rows((RecyclerView) read.findViewById(R.id.rv_message_list)));
        Device.close(read);
        // Opening the conversation clears its count and hides the badge.
        assertEquals(Arrays.asList(from + "||Lunch at one?"), conversations(messages));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void eachRowOpensWithItsOwnContactAndCountAndTheListOutlivesAConfigurationChange() throws Exception {
        Device.signUp("fb-messages-dan", "Dan Reed", "messages.dan@example.com", "+13035550200");
        Device.logOut();
        Device.addDeviceContact("Dan Reed", "303 555 0200");
        MainActivity main = Device.mainScreen("messages-rows", "+13035550201");
        Device.post(new ContactsSyncEvent(Device.app()));
        Device.runRequestedSyncs();
        Device.claimFreeNumber();
        // Thirteen SMS to consecutive numbers starting at Dan's, 13035550200 up to 13035550212, so
        // the list holds more rows than one screen.
        for (int i = 0; i < 13; i++) {
            MessengerActivity sms = Device.open(smsTo("", String.valueOf(13035550200L + i)));
            send(sms, "Hi");
            Device.close(sms);
        }
        MessageFragment messages = messagesTab(main);
        RecyclerView list = (RecyclerView) messages.getView().findViewById(R.id.recyclerview);
        // the first row's sender is a contact, the rows bound after it are not
        Device.click(list.getChildAt(0));
        MessengerActivity withDan = Device.openNext();
        assertTrue(withDan.getIntent().hasExtra("profile_uri"));
        Device.close(withDan);

        // Dan writes in the app: only his conversation counts a message, wherever the list scrolls
        String dan = XMPPHelper.getJIDFromName(Contact.findContactByNumber("13035550200").commUser);
        // Stores a chat message from the JID derived from Dan's contact, so only his row should
        // show a count.
        ChatDataController.getInstance().saveChatMessage(0, dan, null, dan, "Hello", false, 0, System.currentTimeMillis(), null, "m1");
        Device.idle();
        // Thirty steps scroll 50 px down, then thirty scroll back up; every step checks the rows
        // bound at that moment.
        for (int step = -30; step < 30; step++) {
            list.scrollBy(0, step < 0 ? 50 : -50);
            for (String row : conversations(messages)) {
                assertTrue(row, !row.contains("(1)") || row.equals("Dan Reed|(1)|Hello"));
            }
        }

        // a configuration change the screen takes in place keeps the list
        main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
        Device.idle();
        assertTrue(conversations(messages).size() > 0);
    }

    private static MessageFragment messagesTab(MainActivity main) {
        Device.tab(main, 3);
        return Device.page(main, MessageFragment.class);
    }

    /** The messenger on a number, as the conversation list opens it. */
    private static Intent smsTo(String name, String number) {
        // The extras match what the conversation list puts on the intent: empty comm_user,
        // message_id "0" and type SMS.
        return new Intent(Device.app(), MessengerActivity.class).putExtra("comm_user", "").putExtra("contact_name", name)
                .putExtra("type", "SMS").putExtra("message_id", "0").putExtra("native_number", number);
    }

    private static void send(MessengerActivity messenger, String text) {
        Device.type(messenger.findViewById(R.id.et_message_box), text);
        Device.click(messenger.findViewById(R.id.ib_send_message));
    }

    /** The conversation list's rows: name, unread count and last message. */
    private static List<String> conversations(MessageFragment messages) {
        // Reads only the children laid out now, so rows scrolled off screen are left out.
        RecyclerView list = (RecyclerView) messages.getView().findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(Device.text(row.findViewById(R.id.tv_name)) + "|" + Device.text(row.findViewById(R.id.tv_count)) + "|"
                    + Device.text(row.findViewById(R.id.tv_message)));
        }
        return rows;
    }
}
