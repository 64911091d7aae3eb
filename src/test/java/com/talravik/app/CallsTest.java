/*
 * Robolectric tests that work the main screen's dialer and call-log tabs and the in-call screen,
 * then check the stored CallHistory rows, the Preferences values and the intents the app starts.
 * Most tests open their screen through Device.mainScreen. The call-log test instead signs up,
 * stores its calls and only then opens the main screen, so the list is built from that data. The
 * helpers dial by clicking keypad views found by resource name, place a call and return the screen
 * it opens, pick an entry from a row's long-press menu, save a contact with one number, and read
 * back the stored calls.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.portsip.PortSipSdk;
import com.talravik.app.db.CallHistory;
import com.talravik.app.db.Contact;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.ContactDetailActivity;
import com.talravik.app.view.activity.InCallActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.fragment.CallLogFragment;
import com.talravik.app.view.fragment.DialerFragment;
import com.talravik.app.view.view_holder.CallLogViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Calls from the main screen's dialer and call-log tabs (J11-J15), through the SIP stand-in,
 * whose unlicensed engine fails every outgoing call, and the device's call log.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    /** J11 */
    @Test
    public void keypadFillsTheNumberAndTheMatchingContactCanBeTapped() {
        MainActivity main = Device.mainScreen("calls-dial", "+12025550131");
        saveContact(31, "Ada Lovelace", "12025550399");
        View dialer = Device.page(main, DialerFragment.class).getView();
        dial(dialer, "2025550");
        Device.click(dialer.findViewById(R.id.ib_dialpad_backspace));
        // Backspace drops the last of the seven digits 2025550, which leaves 202555. Those digits
        // appear in the saved 12025550399 just after its leading 1, and that is enough for the
        // contact to be shown.
        assertEquals("202555", Device.text(dialer.findViewById(R.id.et_main_text)));
        assertEquals("Ada Lovelace", Device.text(dialer.findViewById(R.id.tv_contact_name)));
        assertEquals("12025550399", Device.text(dialer.findViewById(R.id.tv_contact_number)));

        Device.click(dialer.findViewById(R.id.rl_fragment_contact_search));
        // Tapping the match replaces the typed digits with the contact's number, formatted and
        // without the leading 1: 12025550399 becomes (202) 555-0399.
        assertEquals("(202) 555-0399", Device.text(dialer.findViewById(R.id.et_main_text)));
    }

    /** J11 again after the user has left the keypad (for the hidden variables screen) with a digit in the field. */
    @Test
    public void keypadWorksAgainAfterTheUserLeftIt() {
        MainActivity main = Device.mainScreen("calls-qatester", "+12025550139");
        saveContact(33, "Ada Lovelace", "12025550399");
        dial(Device.page(main, DialerFragment.class).getView(), "2");
        main.findViewById(R.id.toolbar).performLongClick();
        main.findViewById(R.id.toolbar).performLongClick();
        Device.idle();
        main.onBackPressed();
        Device.idle();
        View dialer = Device.page(main, DialerFragment.class).getView();
        // The 2 typed before leaving the keypad is still in the field, so typing 02555 now gives
        // 202555, the same digits that found the contact in the first test.
        dial(dialer, "02555");
        assertEquals("202555", Device.text(dialer.findViewById(R.id.et_main_text)));
        assertEquals("Ada Lovelace", Device.text(dialer.findViewById(R.id.tv_contact_name)));
    }

    /** J12: the unlicensed SDK fails the call; the app ends it, stores it and refreshes the credits. */
    @Test
    public void callButtonPlacesASipCallThatEndsWhenTheSdkFailsIt() {
        MainActivity main = Device.mainScreen("calls-sip", "+12025550132");
        String balance = Preferences.REMOTE_TOTAL_CREDITS.get();
        InCallActivity call = callFromDialer(main, "2025550377");
        // The ten dialled digits 2025550377 are shown in international form with the +1 country
        // code.
        assertEquals("+1 202-555-0377", Device.text(call.findViewById(R.id.tv_in_call_name)));
        assertEquals(call.getString(R.string.in_call_calling), Device.text(call.findViewById(R.id.tv_in_call_status)));
        // Nothing is stored while the call is still being placed. The row appears only once the
        // call has ended.
        assertTrue(history().isEmpty());

        // Zeroing the local credits gives the last two checks their meaning: after the call ends,
        // the value must again equal the balance read before the call, both in Preferences and in
        // the main screen's credit view.
        Preferences.REMOTE_TOTAL_CREDITS.set("0");
        // Advancing the main looper by PortSipSdk.FAILURE_DELAY_MS lets the delayed failure fire.
        // The idle that follows runs whatever that failure posts.
        shadowOf(Looper.getMainLooper()).idleFor(PortSipSdk.FAILURE_DELAY_MS, TimeUnit.MILLISECONDS);
        Device.idle();
        assertTrue(call.isFinishing());
        CallHistory saved = onlyCall();
        assertEquals("12025550377", saved.number);
        assertEquals(CallHistory.OUTBOUND_CALL, saved.type);
        // A call that never connected is saved with a duration of Date(0), that is, zero
        // milliseconds.
        assertEquals(0, saved.duration.getTime());
        assertEquals(balance, Preferences.REMOTE_TOTAL_CREDITS.get());
        assertEquals(balance, Device.text(main.findViewById(R.id.tv_user_credits)));
    }

    /** J12 with offline calling: the broker is dialled by tel: and the call is stored at once. */
    @Test
    public void offlineCallingDialsTheBrokerAndStoresTheCall() {
        MainActivity main = Device.mainScreen("calls-offline", "+12025550133");
        View dialer = Device.page(main, DialerFragment.class).getView();
        Device.click(dialer.findViewById(R.id.sw_offline_call));
        assertTrue(Preferences.OFFLINE_CALLING_ENABLED.getBoolean());
        dial(dialer, "2025550378");
        Device.click(dialer.findViewById(R.id.ib_call_button));

        Intent tel = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, tel.getAction());
        // The tel: URI is made of the broker number, a comma, then the dialled number with its
        // leading 1 and a URI-encoded #: here ",12025550378%23". The row is stored straight away,
        // with no looper advance as in the SIP case.
        assertEquals("tel:" + Preferences.OFFLINE_CALLING_BROKER.get() + ",12025550378%23", tel.getDataString());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        CallHistory saved = onlyCall();
        assertEquals("12025550378", saved.number);
        assertEquals(CallHistory.OUTBOUND_CALL, saved.type);
    }

    /** J14 on an outgoing call, before the SDK fails it. */
    @Test
    public void inCallControlsReachTheSdkAndHangingUpStoresTheCall() {
        MainActivity main = Device.mainScreen("calls-controls", "+12025550135");
        String balance = Preferences.REMOTE_TOTAL_CREDITS.get();
        InCallActivity call = callFromDialer(main, "2025550383");
        PortSipSdk sdk = TalraVikApp.sip();
        Device.click(call.findViewById(R.id.btn_mute));
        Device.click(call.findViewById(R.id.btn_speaker));
        assertTrue(sdk.isMicrophoneMuted());
        assertTrue(sdk.isLoudspeakerOn());

        Device.click(call.findViewById(R.id.btn_keypad));
        View pad = call.findViewById(R.id.fl_in_call_keypad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        Device.click(pad.findViewById(R.id.rl_dialpad_4));
        Device.click(pad.findViewById(R.id.rl_dialpad_2));
        // The SDK records each tone as an integer, in the order pressed, while the screen shows
        // them joined as text.
        assertEquals(Arrays.asList(4, 2), sdk.getSentDtmfCodes());
        assertEquals("42", Device.text(call.findViewById(R.id.tv_in_call_digits)));

        Preferences.REMOTE_TOTAL_CREDITS.set("0");
        // Hanging up before FAILURE_DELAY_MS has passed stores the same zero-duration row as the
        // failure path and restores the credits in the same way.
        Device.click(call.findViewById(R.id.btn_end_call));
        assertTrue(call.isFinishing());
        CallHistory saved = onlyCall();
        assertEquals("12025550383", saved.number);
        assertEquals(CallHistory.OUTBOUND_CALL, saved.type);
        assertEquals(0, saved.duration.getTime());
        assertEquals(balance, Preferences.REMOTE_TOTAL_CREDITS.get());
    }

    /** J15 */
    @Test
    public void callLogListsStoredAndDeviceCallsByDayAndActsOnThem() {
        // Signing up without opening the main screen lets the two calls below exist before the
        // call-log tab first loads.
        Device.signUp("fb-calls-log", "Calls log", "calls.log@example.com", "+12025550136");
        saveContact(32, "Grace Hopper", "12025550384");
        CallHistory stored = new CallHistory();
        stored.number = "12025550384";
        stored.date = new Date();
        stored.duration = new Date(0);
        stored.type = CallHistory.OUTBOUND_CALL;
        stored.save();
        ContentValues device = new ContentValues();
        device.put(CallLog.Calls.NUMBER, "+12025550385");
        // Three days before the stored call, so the device call falls into a day section of its
        // own.
        device.put(CallLog.Calls.DATE, stored.date.getTime() - TimeUnit.DAYS.toMillis(3));
        device.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        Device.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, device);
        MainActivity main = Device.openMain();
        Device.tab(main, 1);

        RecyclerView list = (RecyclerView) Device.page(main, CallLogFragment.class).getView().findViewById(R.id.recyclerview);
        // Four children: a day header, the Grace Hopper call, a second day header and the device
        // call.
        assertEquals(4, list.getChildCount());
        assertEquals(CallLogViewHolder.formatSectionTimeStamp(main, stored.date),
                Device.text(list.getChildAt(0).findViewById(R.id.horizontal_divider_title)));
        // The stored number 12025550384 belongs to the saved contact, so its row shows the
        // contact's name. The device call's +12025550385 belongs to no contact, so its row shows
        // the formatted number.
        assertEquals("Grace Hopper", Device.text(list.getChildAt(1).findViewById(R.id.text1)));
        // An empty tv_is_native marks a call the app stored. The device call's row shows the
        // call_log_native string instead.
        assertEquals("", Device.text(list.getChildAt(1).findViewById(R.id.tv_is_native)));
        assertEquals(CallLogViewHolder.formatSectionTimeStamp(main, new Date(device.getAsLong(CallLog.Calls.DATE))),
                Device.text(list.getChildAt(2).findViewById(R.id.horizontal_divider_title)));
        assertEquals("+1 202-555-0385", Device.text(list.getChildAt(3).findViewById(R.id.text1)));
        assertEquals(main.getString(R.string.call_log_native), Device.text(list.getChildAt(3).findViewById(R.id.tv_is_native)));

        list.getChildAt(3).performClick();
        assertEquals("+1 202-555-0385", Device.text(Device.<InCallActivity>openNext().findViewById(R.id.tv_in_call_name)));

        rowMenu(list, 1, R.id.contact_profile);
        Intent profile = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), profile.getComponent().getClassName());
        // contact_id carries the id of the Contact that owns the row's number.
        assertEquals(Contact.findContactByNumber("12025550384").getId().longValue(), profile.getLongExtra("contact_id", 0));
        rowMenu(list, 1, R.id.contact_call);
        assertEquals(InCallActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        rowMenu(list, 1, R.id.contact_sms);
        Intent sms = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("12025550384", sms.getStringExtra("native_number"));
        // Deleting the stored call removes both its row and its now-empty day header, so four
        // items become two, and the CallHistory table is left empty.
        rowMenu(list, 1, R.id.action_delete);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, CallHistory.count(CallHistory.class));
    }

    /** M2: the call button's check must refuse what is not a whole number, not only an empty one. */
    @Test
    public void callButtonPlacesNoCallWithoutAWholeNumber() {
        MainActivity main = Device.mainScreen("calls-nocall", "+12025550137");
        View dialer = Device.page(main, DialerFragment.class).getView();
        // The first press comes with an empty field and the second with the three digits 555.
        // Neither press starts an activity or stores a call.
        Device.click(dialer.findViewById(R.id.ib_call_button));
        dial(dialer, "555");
        Device.click(dialer.findViewById(R.id.ib_call_button));
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertTrue(history().isEmpty());
    }

    private static InCallActivity callFromDialer(MainActivity main, String digits) {
        View dialer = Device.page(main, DialerFragment.class).getView();
        dial(dialer, digits);
        dialer.findViewById(R.id.ib_call_button).performClick();
        return Device.openNext();
    }

    private static void dial(View dialer, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character becomes a resource name such as rl_dialpad_5. getIdentifier returns 0
            // for a name with no resource, so only characters that have a keypad view can be
            // dialled.
            Device.click(dialer.findViewById(Device.app().getResources().getIdentifier("rl_dialpad_" + digit, "id",
                    Device.app().getPackageName())));
        }
    }

    /** Long-presses a call-log row and picks an entry of the menu it opens. */
    private static void rowMenu(RecyclerView list, int row, int itemId) {
        list.getChildAt(row).performLongClick();
        Device.idle();
        // The latest dialog is taken to be an AlertDialog with a list, and the cast fails if the
        // long press opened anything else.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The list's items are MenuItem objects, so entries are compared by menu id. The loop
            // does not stop at the first match.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
            }
        }
        Device.idle();
    }

    private static void saveContact(long nativeId, String name, String number) {
        // The contact is saved first so that the detail record can be tied to it. The same
        // nativeId is used for both records.
        Contact contact = Contact.createOrUpdate(nativeId, name);
        contact.save();
        ContactDetail.createOrUpdate(contact, nativeId, number).save();
    }

    private static List<CallHistory> history() {
        return CallHistory.listAll(CallHistory.class);
    }

    private static CallHistory onlyCall() {
        List<CallHistory> calls = history();
        assertEquals(1, calls.size());
        return calls.get(0);
    }
}
