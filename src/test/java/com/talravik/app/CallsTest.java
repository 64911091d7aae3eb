package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowVibrator;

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
        MainActivity main = mainScreen("dial", "+12025550131");
        saveContact(31, "Ada Lovelace", "12025550399");
        View dialer = page(main, DialerFragment.class);
        dial(dialer, "2025550");
        dialer.findViewById(R.id.ib_dialpad_backspace).performClick();
        Device.idle();
        assertEquals("202555", text(dialer, R.id.et_main_text));
        assertEquals("Ada Lovelace", text(dialer, R.id.tv_contact_name));
        assertEquals("12025550399", text(dialer, R.id.tv_contact_number));

        dialer.findViewById(R.id.rl_fragment_contact_search).performClick();
        Device.idle();
        assertEquals("(202) 555-0399", text(dialer, R.id.et_main_text));
    }

    /** J12: the unlicensed SDK fails the call; the app ends it, stores it and refreshes the credits. */
    @Test
    public void callButtonPlacesASipCallThatEndsWhenTheSdkFailsIt() {
        MainActivity main = mainScreen("sip", "+12025550132");
        String balance = Preferences.REMOTE_TOTAL_CREDITS.get();
        InCallActivity call = callFromDialer(main, "2025550377");
        assertEquals("+1 202-555-0377", text(call, R.id.tv_in_call_name));
        assertEquals(call.getString(R.string.in_call_calling), text(call, R.id.tv_in_call_status));
        assertTrue(history().isEmpty());

        Preferences.REMOTE_TOTAL_CREDITS.set("0");
        shadowOf(Looper.getMainLooper()).idleFor(PortSipSdk.FAILURE_DELAY_MS, TimeUnit.MILLISECONDS);
        Device.idle();
        assertTrue(call.isFinishing());
        CallHistory saved = onlyCall();
        assertEquals("12025550377", saved.number);
        assertEquals(CallHistory.OUTBOUND_CALL, saved.type);
        assertEquals(0, saved.duration.getTime());
        assertEquals(balance, Preferences.REMOTE_TOTAL_CREDITS.get());
        assertEquals(balance, text(main, R.id.tv_user_credits));
    }

    /** J12 with offline calling: the broker is dialled by tel: and the call is stored at once. */
    @Test
    public void offlineCallingDialsTheBrokerAndStoresTheCall() {
        MainActivity main = mainScreen("offline", "+12025550133");
        View dialer = page(main, DialerFragment.class);
        dialer.findViewById(R.id.sw_offline_call).performClick();
        Device.idle();
        assertTrue(Preferences.OFFLINE_CALLING_ENABLED.getBoolean());
        dial(dialer, "2025550378");
        dialer.findViewById(R.id.ib_call_button).performClick();
        Device.idle();

        Intent tel = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, tel.getAction());
        assertEquals("tel:" + Preferences.OFFLINE_CALLING_BROKER.get() + ",12025550378%23", tel.getDataString());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        CallHistory saved = onlyCall();
        assertEquals("12025550378", saved.number);
        assertEquals(CallHistory.OUTBOUND_CALL, saved.type);
    }

    /** J13, with the phone on vibrate so that the ringing shows on the vibrator. */
    @Test
    public void incomingInviteRingsAndCanBeAcceptedOrDeclined() {
        mainScreen("incoming", "+12025550134");
        ((AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ShadowVibrator vibrator = shadowOf((Vibrator) Device.app().getSystemService(Context.VIBRATOR_SERVICE));

        PortSipSdk.receiveInvite("12025550379");
        InCallActivity call = Device.openNext();
        assertEquals("+1 202-555-0379", text(call, R.id.tv_in_call_name));
        assertEquals(call.getString(R.string.in_call_incoming), text(call, R.id.tv_in_call_status));
        assertTrue(vibrator.isVibrating());
        call.findViewById(R.id.btn_accept_call).performClick();
        Device.idle();
        assertFalse(vibrator.isVibrating());
        assertEquals(call.getString(R.string.in_call_connected), text(call, R.id.tv_in_call_status));
        call.findViewById(R.id.btn_end_call).performClick();
        Device.close(call);

        PortSipSdk.receiveInvite("12025550380");
        call = Device.openNext();
        assertTrue(vibrator.isVibrating());
        call.findViewById(R.id.btn_decline_call).performClick();
        Device.idle();
        assertFalse(vibrator.isVibrating());
        assertTrue(call.isFinishing());
    }

    /** J14 on an outgoing call, before the SDK fails it. */
    @Test
    public void inCallControlsReachTheSdkAndHangingUpStoresTheCall() {
        MainActivity main = mainScreen("controls", "+12025550135");
        String balance = Preferences.REMOTE_TOTAL_CREDITS.get();
        InCallActivity call = callFromDialer(main, "2025550383");
        PortSipSdk sdk = TalraVikApp.sip();
        call.findViewById(R.id.btn_mute).performClick();
        Device.idle();
        call.findViewById(R.id.btn_speaker).performClick();
        Device.idle();
        assertTrue(sdk.isMicrophoneMuted());
        assertTrue(sdk.isLoudspeakerOn());

        call.findViewById(R.id.btn_keypad).performClick();
        Device.idle();
        View pad = call.findViewById(R.id.fl_in_call_keypad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        pad.findViewById(R.id.rl_dialpad_4).performClick();
        Device.idle();
        pad.findViewById(R.id.rl_dialpad_2).performClick();
        Device.idle();
        assertEquals(Arrays.asList(4, 2), sdk.getSentDtmfCodes());
        assertEquals("42", text(call, R.id.tv_in_call_digits));

        Preferences.REMOTE_TOTAL_CREDITS.set("0");
        call.findViewById(R.id.btn_end_call).performClick();
        Device.idle();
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
        device.put(CallLog.Calls.DATE, stored.date.getTime() - TimeUnit.DAYS.toMillis(3));
        device.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        Device.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, device);
        MainActivity main = openMainScreen();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Device.idle();

        RecyclerView list = (RecyclerView) page(main, CallLogFragment.class).findViewById(R.id.recyclerview);
        assertEquals(4, list.getChildCount());
        assertEquals(CallLogViewHolder.formatSectionTimeStamp(main, stored.date), text(list.getChildAt(0), R.id.horizontal_divider_title));
        assertEquals("Grace Hopper", text(list.getChildAt(1), R.id.text1));
        assertEquals("", text(list.getChildAt(1), R.id.tv_is_native));
        assertEquals(CallLogViewHolder.formatSectionTimeStamp(main, new Date(device.getAsLong(CallLog.Calls.DATE))),
                text(list.getChildAt(2), R.id.horizontal_divider_title));
        assertEquals("+1 202-555-0385", text(list.getChildAt(3), R.id.text1));
        assertEquals(main.getString(R.string.call_log_native), text(list.getChildAt(3), R.id.tv_is_native));

        list.getChildAt(3).performClick();
        assertEquals("+1 202-555-0385", text(Device.<InCallActivity>openNext(), R.id.tv_in_call_name));

        rowMenu(list, 1, R.id.contact_profile);
        Intent profile = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Contact.findContactByNumber("12025550384").getId().longValue(), profile.getLongExtra("contact_id", 0));
        rowMenu(list, 1, R.id.contact_call);
        assertEquals(InCallActivity.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        rowMenu(list, 1, R.id.contact_sms);
        Intent sms = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("12025550384", sms.getStringExtra("native_number"));
        rowMenu(list, 1, R.id.action_delete);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(0, CallHistory.count(CallHistory.class));
    }

    /** M2: the call button's check must refuse what is not a whole number, not only an empty one. */
    @Test
    public void callButtonPlacesNoCallWithoutAWholeNumber() {
        MainActivity main = mainScreen("nocall", "+12025550137");
        View dialer = page(main, DialerFragment.class);
        dialer.findViewById(R.id.ib_call_button).performClick();
        Device.idle();
        dial(dialer, "555");
        dialer.findViewById(R.id.ib_call_button).performClick();
        Device.idle();
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertTrue(history().isEmpty());
    }

    /** The history rules: an incoming call never answered is missed; an answered one keeps its duration. */
    @Test
    public void unansweredIncomingCallIsMissedAndAnsweredOneKeepsItsDuration() throws InterruptedException {
        mainScreen("history", "+12025550138");
        PortSipSdk.receiveInvite("12025550386");
        InCallActivity call = Device.openNext();
        call.findViewById(R.id.btn_decline_call).performClick();
        Device.close(call);
        CallHistory missed = onlyCall();
        assertEquals("12025550386", missed.number);
        assertEquals(CallHistory.MISSED_CALL, missed.type);
        assertEquals(0, missed.duration.getTime());
        missed.delete();

        PortSipSdk.receiveInvite("12025550387");
        call = Device.openNext();
        long before = new Date().getTime();
        call.findViewById(R.id.btn_accept_call).performClick();
        Device.idle();
        Thread.sleep(300);
        call.findViewById(R.id.btn_end_call).performClick();
        Device.idle();
        long connected = new Date().getTime() - before;
        CallHistory answered = onlyCall();
        assertEquals("12025550387", answered.number);
        assertEquals(CallHistory.INCOMING_CALL, answered.type);
        assertTrue(answered.duration.getTime() >= 300 && answered.duration.getTime() <= connected);
    }

    private static MainActivity mainScreen(String who, String phone) {
        Device.signUp("fb-calls-" + who, "Calls " + who, "calls." + who + "@example.com", phone);
        return openMainScreen();
    }

    private static MainActivity openMainScreen() {
        Device.launch();
        Device.openNext();
        return Device.openNext();
    }

    private static InCallActivity callFromDialer(MainActivity main, String digits) {
        View dialer = page(main, DialerFragment.class);
        dial(dialer, digits);
        dialer.findViewById(R.id.ib_call_button).performClick();
        return Device.openNext();
    }

    /** A home tab's page. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_content);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not on the main screen");
    }

    private static void dial(View dialer, String digits) {
        for (char digit : digits.toCharArray()) {
            dialer.findViewById(Device.app().getResources().getIdentifier("rl_dialpad_" + digit, "id",
                    Device.app().getPackageName())).performClick();
            Device.idle();
        }
    }

    /** Long-presses a call-log row and picks an entry of the menu it opens. */
    private static void rowMenu(RecyclerView list, int row, int itemId) {
        list.getChildAt(row).performLongClick();
        Device.idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
            }
        }
        Device.idle();
    }

    private static void saveContact(long nativeId, String name, String number) {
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

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
