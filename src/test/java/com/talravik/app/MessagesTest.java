package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talravik.app.db.Message;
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
import org.robolectric.shadows.ShadowPowerManager;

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
        ContactsTest.otherUser("fb-messages-bea", "+13035550170");
        ContactsTest.logOut();
        ContactsTest.addDeviceContact("Bea Vale", "303 555 0170");
        ContactsTest.addDeviceContact("Carl Moss", "303 555 0171", "303 555 0172");
        MainActivity main = ContactsTest.mainScreen("messages-list", "+13035550173");
        ContactsTest.syncBySwipe(ContactsTest.contactsTab(main));
        MessageFragment messages = messagesTab(main);

        // a new chat offers the app's users only
        messages.getView().findViewById(R.id.fa_new_inapp).performClick();
        ContactSearchActivity picker = ContactsTest.openPicker(main);
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("B", "Bea Vale"), ContactsTest.rows(found));
        ContactsTest.row(found, "Bea Vale").performClick();
        Device.idle();
        ContactsTest.chooseMenuItem(0);
        ContactsTest.returnFrom(picker, main);
        MessengerActivity chat = Device.openNext();
        assertEquals("IN_APP", chat.getIntent().getStringExtra("type"));
        assertEquals("Bea Vale", chat.getSupportActionBar().getTitle());
        send(chat, "Hi Bea");
        Device.close(chat);
        resume(main);
        assertEquals(Arrays.asList("Bea Vale||Hi Bea"), conversations(messages));

        // a new SMS offers every contact with a phone number, once, and its numbers
        messages.getView().findViewById(R.id.fa_new_sms).performClick();
        picker = ContactsTest.openPicker(main);
        found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("B", "Bea Vale", "C", "Carl Moss"), ContactsTest.rows(found));
        ContactsTest.row(found, "Carl Moss").performClick();
        Device.idle();
        assertEquals(Arrays.asList("13035550171", "13035550172"), ContactsTest.menuItems());
        ContactsTest.chooseMenuItem(1);
        ContactsTest.returnFrom(picker, main);
        MessengerActivity sms = Device.openNext();
        assertEquals("SMS", sms.getIntent().getStringExtra("type"));
        assertEquals("Carl Moss", sms.getSupportActionBar().getTitle());
        assertEquals("13035550172", sms.getSupportActionBar().getSubtitle());
    }

    @Test
    public void anSmsGoesOutFromTheUsersOwnNumberWhichTheyAreOfferedFirst() {
        Device.signUp("fb-messages-send", "Send User", "messages.send@example.com", "+13035550180");
        MessengerActivity sms = Device.open(smsTo("Carl Moss", "13035550181"));
        send(sms, "Hi Carl");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sms.getString(R.string.notification_messenger_buy_number), ContactsTest.dialogText());
        assertEquals("Hi Carl", ((EditText) sms.findViewById(R.id.et_message_box)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SelectNumberActivity select = Device.openNext();
        assertEquals("SUBSCRIPT_US_FREE", select.getIntent().getStringExtra("product_code_extra"));
        Device.close(select);
        ContactsTest.claimFreeNumber();

        send(sms, "Hi Carl");
        assertEquals("", ((EditText) sms.findViewById(R.id.et_message_box)).getText().toString());
        assertEquals(Arrays.asList("Hi Carl"), thread(sms));
        Message stored = Message.findBySenderNumber("13035550181").get(0);
        assertEquals(sms.getString(R.string.last_sent_message_prefix) + " : Hi Carl", stored.lastMessage);
        assertTrue(stored.isRead());
    }

    @Test
    public void anSmsFromOneUserReachesTheOtherByPushUnreadWithTheBadgeAndANotice() throws Exception {
        Device.signUp("fb-messages-to", "Bea Vale", "messages.to@example.com", "+13035550190");
        Device.signUp("fb-messages-from", "Ann Lake", "messages.from@example.com", "+13035550191");
        String from = ContactsTest.claimFreeNumber();
        MessengerActivity sms = Device.open(smsTo("Bea Vale", "13035550190"));
        send(sms, "Lunch at one?");
        Device.close(sms);

        Device.signUp("fb-messages-to", "Bea Vale", "messages.to@example.com", "+13035550190");
        Device.close(Device.launch());
        Device.close(Device.openNext());
        MainActivity main = Device.openNext();
        MessageFragment messages = messagesTab(main);
        assertEquals(new ArrayList<String>(), conversations(messages));
        push("{\"type\":\"check_message\",\"message\":\"Lunch at one?\",\"result\":{\"sender_ciao_number\":\"" + from + "\"}}");
        assertEquals(Arrays.asList(from + "|(1)|Lunch at one?"), conversations(messages));
        TextView badge = (TextView) ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).getCustomView().findViewById(R.id.notification_count);
        assertEquals("1", badge.isShown() ? badge.getText().toString() : "");
        assertTrue(ContactsTest.shows(main.getWindow().getDecorView(), from + " : Lunch at one?"));

        ((RecyclerView) messages.getView().findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        MessengerActivity read = Device.openNext();
        assertEquals(Arrays.asList("Lunch at one?"), thread(read));
        Device.close(read);
        resume(main);
        assertEquals(Arrays.asList(from + "||Lunch at one?"), conversations(messages));
        assertEquals(View.GONE, badge.getVisibility());
    }

    private static MessageFragment messagesTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        Device.idle();
        return ContactsTest.child(main, MessageFragment.class);
    }

    /** The messenger on a number, as the conversation list opens it. */
    private static Intent smsTo(String name, String number) {
        return new Intent(Device.app(), MessengerActivity.class).putExtra("comm_user", "").putExtra("contact_name", name)
                .putExtra("type", "SMS").putExtra("message_id", "0").putExtra("native_number", number);
    }

    private static void send(MessengerActivity messenger, String text) {
        ((EditText) messenger.findViewById(R.id.et_message_box)).setText(text);
        messenger.findViewById(R.id.ib_send_message).performClick();
        Device.idle();
    }

    /** The user comes back to the main screen, which stayed open below. */
    private static void resume(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Device.idle();
    }

    /**
     * A push message as Google Cloud Messaging delivers it; the stand-in handles it on a worker
     * thread, done once the receiver's wake lock is released.
     */
    private static void push(String payload) throws Exception {
        String app = Device.app().getPackageName();
        Device.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app).setPackage(app)
                .putExtra("payload", payload));
        Device.idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        for (int i = 0; i < 400 && lock.isHeld(); i++) {
            Thread.sleep(25);
        }
        Device.idle();
    }

    /** The conversation list's rows: name, unread count and last message. */
    private static List<String> conversations(MessageFragment messages) {
        RecyclerView list = (RecyclerView) messages.getView().findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_name) + "|" + text(row, R.id.tv_count) + "|" + text(row, R.id.tv_message));
        }
        return rows;
    }

    private static List<String> thread(MessengerActivity messenger) {
        RecyclerView list = (RecyclerView) messenger.findViewById(R.id.rv_message_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), R.id.tv_message_content));
        }
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
