/*
 * Robolectric tests that add contacts to the device, run syncs, and check what the contacts tab,
 * the contact picker and the contact detail screen show and return, along with the Contact records
 * a sync leaves behind. A sync happens in two steps: a pull-down on the list or a posted
 * ContactsSyncEvent asks for one, and Device.runRequestedSyncs carries it out. That is why a
 * progress dialog can be seen between the two steps. Contacts show up in the tab and the picker
 * only after such a sync. One test signs up another user first so that the sync can find that
 * user's number on the server.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talravik.app.broker.AccountBroker;
import com.talravik.app.db.Contact;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.events.UserSyncDataEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.activity.CarrierReloadActivity;
import com.talravik.app.view.activity.ContactDetailActivity;
import com.talravik.app.view.activity.ContactSearchActivity;
import com.talravik.app.view.activity.InCallActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.fragment.ContactListFragment;
import com.talravik.app.view.fragment.DialerFragment;
import com.talravik.app.view.util.KeyPadEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J16 browse and search contacts, J17 sync them with the server and add one, J18 pick a contact or
 * number and the contact detail screen; then the sync and search rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void theListHasLetterDividersAFastScrollerAndSearchesNamesAndNumbers() throws Exception {
        String[] names = {"Ada", "Ben", "Cleo", "Dov", "Eli", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kai", "Lea"};
        for (int i = 0; i < names.length; i++) {
            // Number i ends in 10 + i, so the twelve contacts get 0210 to 0221 and each number is
            // unique. Hal, at index 7, gets 0217.
            Device.addDeviceContact(names[i] + " Lind", "303 555 02" + (10 + i));
        }
        MainActivity main = Device.mainScreen("contacts-list", "+13035550101");
        ContactListFragment contacts = contactsTab(main);
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());
        syncBySwipe(contacts);
        assertEquals(Arrays.asList("A", "Ada Lind", "B", "Ben Lind", "C", "Cleo Lind"), Device.rows(list).subList(0, 6));
        // Each of the twelve names starts with its own letter, so every contact brings a divider
        // row: 12 names plus 12 dividers make 24 items.
        assertEquals(24, list.getAdapter().getItemCount());

        // a drag to the bottom of the fast scroller shows the end of the list and its letter
        View scroller = contacts.getView().findViewById(R.id.fast_scroller);
        // A press at y equal to the scroller's height lands on its bottom edge, with x at 0.
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, scroller.getHeight(), 0));
        Device.idle();
        List<String> shown = Device.rows(list);
        assertEquals("Lea Lind", shown.get(shown.size() - 1));
        TextView bubble = (TextView) scroller.findViewById(R.id.fastscroller_circle);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The bubble shows the upper-cased first letter of the first visible row, whether that row
        // is a divider or a name.
        assertEquals(shown.get(0).substring(0, 1).toUpperCase(), bubble.getText().toString());

        View search = contacts.getView().findViewById(R.id.et_search_bar);
        // BEN finds Ben Lind, so the name search ignores case. The fast scroller is hidden while a
        // filter is on.
        Device.type(search, "BEN");
        assertEquals(Arrays.asList("B", "Ben Lind"), Device.rows(list));
        assertEquals(View.INVISIBLE, scroller.getVisibility());
        // 0217 occurs only in Hal's number, 303 555 0217, so the filter matches numbers as well as
        // names.
        Device.type(search, "0217");
        assertEquals(Arrays.asList("H", "Hal Lind"), Device.rows(list));
        Device.type(search, "");
        // An empty query brings back all 24 items and the scroller.
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, scroller.getVisibility());

        // a configuration change that the screen takes without a restart rebuilds the list in place
        main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
        Device.idle();
        // The list is looked up again so that the check reads the view that exists after the
        // change.
        list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("A", "Ada Lind"), Device.rows(list).subList(0, 2));
    }

    @Test
    public void syncFindsTheServersUsersWithTheirNumbersAndTheAddButtonSyncsTheNewContact() throws Exception {
        Device.signUp("fb-contacts-bea", "Bea Vale", "contacts.bea@example.com", "+13035550120");
        // Bea's server user id and the number she claims are kept for the checks made after she
        // logs out and another user syncs.
        String beaCommUser = Preferences.COMM_USER.get();
        String beaNumber = Device.claimFreeNumber();
        Device.logOut();
        // Bea's device entry writes her sign-up number +13035550120 in another format. Carl's
        // number belongs to no user.
        Device.addDeviceContact("Bea Vale", "(303) 555-0120");
        Device.addDeviceContact("Carl Moss", "303 555 0121");
        MainActivity main = Device.mainScreen("contacts-sync", "+13035550122");
        ContactListFragment contacts = contactsTab(main);
        swipe(contacts);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The pull-down shows a progress dialog, which stays up until the requested sync runs.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Device.runRequestedSyncs();
        assertFalse(progress.isShowing());
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("B", "Bea Vale", "C", "Carl Moss"), Device.rows(list));
        // The sync matched Bea's number to her server account and stored her comm user on the
        // contact, while Carl's contact gets none.
        assertEquals(beaCommUser, Contact.findContactByNumber("13035550120").commUser);
        assertNull(Contact.findContactByNumber("13035550121").commUser);

        // a picker for one kind of number: a long press on its list before a choice opens no menu,
        // a search keeps to that kind, and a contact with one number of the kind is picked at once
        ContactSearchActivity picker = Device.open(new Intent(main, ContactSearchActivity.class)
                .putExtra("contact_type_extra", "talravik"));
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        found.performLongClick();
        query(picker, "a");
        // With contact_type_extra set to talravik, the letter a occurs in both names, yet only
        // Bea, a server user, is found.
        assertEquals(Arrays.asList("Bea Vale"), Device.rows(found));
        Device.close(picker);
        picker = Device.open(new Intent(main, ContactSearchActivity.class).putExtra("contact_type_extra", "phone"));
        Device.click(Device.row(picker.findViewById(R.id.recyclerview), "Bea Vale"));
        // The number comes back as the digits 13035550120, country code included, not as the
        // stored (303) 555-0120.
        assertEquals("13035550120", shadowOf(picker).getResultIntent().getStringExtra("number_extra"));

        Device.click(contacts.getView().findViewById(R.id.fa_add_contact));
        // The main screen is paused while the system's contact editor is in front and resumed
        // after its result, as Android would do.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The editor is asked to insert a contact and is typed with the MIME type of the contacts
        // directory.
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        // the user saves a new contact in the system's screen, which then returns to the app
        long dan = Device.addDeviceContact("Dan Roe", "303 555 0123");
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(dan))));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Dan Roe is listed only once the syncs requested after the result have run.
        Device.runRequestedSyncs();
        assertEquals(Arrays.asList("B", "Bea Vale", "C", "Carl Moss", "D", "Dan Roe"), Device.rows(list));
        Device.row(list, "Bea Vale").performClick();
        ContactDetailActivity bea = Device.openNext();
        // The detail screen lists the device number with the type phone and Bea's claimed number,
        // formatted, with the type talravik.
        assertEquals(Arrays.asList("+1 303-555-0120 phone", PhoneUtils.format(bea, beaNumber) + " talravik"), numbers(bea));
        Device.close(bea);

        // with automatic sync switched off for the account, a swipe ends in the failure notice
        Account account = AccountManager.get(main).getAccountsByType(AccountBroker.ACCOUNT_TYPE)[0];
        // Automatic sync is switched off for the first account of the app's type and for the
        // authority named by the contacts_content_provider string.
        ContentResolver.setSyncAutomatically(account, main.getString(R.string.contacts_content_provider), false);
        swipe(contacts);
        assertTrue(Device.texts(main).contains(main.getString(R.string.notification_progress_dialog_contact_sync_fail)));
    }

    @Test
    public void aNumberPickedWhileTheTopUpScreenIsRecreatedReachesItsField() {
        Device.signUp("fb-contacts-recreate", "Ola Recreate", "ola@contacts.example", "+13035550140");
        ActivityController<CarrierReloadActivity> reload = Robolectric.buildActivity(CarrierReloadActivity.class).setup();
        Device.click(reload.get().findViewById(R.id.iv_search_contacts));
        Intent picker = shadowOf(reload.get()).getNextStartedActivityForResult().intent;
        // the screen is recreated (turned, say) while the picker is open
        reload.recreate();
        shadowOf(reload.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("number_extra", "13035550141"));
        Device.idle();
        KeyPadEditText field = (KeyPadEditText) reload.get().findViewById(R.id.cv_key_pad_edit_text);
        // Non-digits are stripped, and the field holds 3035550141: the returned 13035550141
        // without its leading 1.
        assertEquals("3035550141", field.getText().replaceAll("\\D", ""));
        reload.pause().stop().destroy();
    }

    @Test
    public void thePickerReturnsTheChosenOfSeveralNumbersAndTheDetailScreenCallsAndTexts() throws Exception {
        Device.addDeviceContact("Carl Moss", "303 555 0131", "+44 20 7946 0958");
        Device.addDeviceContact("Dina Low", "303 555 0132");
        MainActivity main = Device.mainScreen("contacts-pick", "+13035550130");
        ContactListFragment contacts = contactsTab(main);
        syncBySwipe(contacts);

        // from the dialer's phone field
        Device.tab(main, 0);
        DialerFragment dialer = Device.page(main, DialerFragment.class);
        dialer.getView().findViewById(R.id.iv_search_contacts).performClick();
        ContactSearchActivity picker = Device.openNext();
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        Device.click(Device.row(found, "Carl Moss"));
        // The choice dialog shows the name, then each of Carl's two numbers as digits with its
        // country code.
        assertEquals(Arrays.asList("Carl Moss", "13035550131", "442079460958"), Device.texts(Device.dialog()));
        Device.click(Device.row(Device.dialog(), "442079460958"));
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // id_extra is the id of the Contact that owns the chosen number.
        assertEquals(Contact.findContactByNumber("442079460958").getId().longValue(), result.getLongExtra("id_extra", 0));
        assertEquals("442079460958", result.getStringExtra("number_extra"));
        KeyPadEditText field = (KeyPadEditText) dialer.getView().findViewById(R.id.cv_key_pad_edit_text);
        // The field receives the digits 02079460958, not the 442079460958 the picker returned.
        assertEquals("02079460958", field.getText().replaceAll("\\D", ""));

        // the contact detail screen of the contacts tab
        RecyclerView list = (RecyclerView) contactsTab(main).getView().findViewById(R.id.recyclerview);
        Device.row(list, "Dina Low").performClick();
        ContactDetailActivity dina = Device.openNext();
        assertEquals("Dina Low", Device.text(dina.findViewById(R.id.tv_contact_name)));
        assertEquals(Arrays.asList("+1 303-555-0132 phone"), numbers(dina));
        View number = ((RecyclerView) dina.findViewById(R.id.recyclerview)).getChildAt(0);
        number.findViewById(R.id.tv_sms_native).performClick();
        MessengerActivity sms = Device.openNext();
        assertEquals("SMS", sms.getIntent().getStringExtra("type"));
        // The SMS button opens the messenger with type SMS and the number as digits, 13035550132.
        assertEquals("13035550132", sms.getIntent().getStringExtra("native_number"));
        Device.close(sms);
        Device.click(number.findViewById(R.id.tv_call_native));
        Intent call = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void syncKeepsOneRecordPerContactAndNumberAndFollowsTheDevice() throws Exception {
        Device.addDeviceContact("Carl Moss", "+1 303 555 0141", "+1 303 555 0145");
        Device.addDeviceContact("Nobody", "12");
        Device.addDeviceContact(null, "+1 303-555-0142");
        Device.signUp("fb-contacts-rules", "Rules User", "contacts.rules@example.com", "+13035550143");
        Device.post(new UserSyncDataEvent(Device.app()));
        sync();
        sync();
        // After two syncs there are two records, Carl and the nameless contact. Nobody, whose only
        // number is 12, is not kept, and the second sync adds no duplicates.
        assertEquals(2, Contact.count(Contact.class));
        // The nameless contact takes its own number, formatted, as its name.
        assertEquals("+1 303-555-0142", Contact.findContactByNumber("13035550142").name);
        // getAllNumbers(null) gives Carl's two numbers in order, as digits with the country code,
        // on a single record.
        assertEquals(Arrays.asList("13035550141", "13035550145"), Contact.findContactByNumber("13035550145").getAllNumbers(null));

        // one of the contact's numbers changes on the device
        ContentValues changed = new ContentValues();
        changed.put(Phone.NUMBER, "+1 303 555 0144");
        // The selection must match the number exactly as it was stored, spaces included: +1 303
        // 555 0141.
        Device.app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, changed, Phone.NUMBER + " = ?",
                new String[]{"+1 303 555 0141"});
        sync();
        assertEquals(Arrays.asList("13035550144", "13035550145"), Contact.findContactByNumber("13035550145").getAllNumbers(null));
        // The sync replaces the old number instead of adding the new one beside it, so 0141 no
        // longer finds a contact and the count stays at 2.
        assertNull(Contact.findContactByNumber("13035550141"));
        assertEquals(2, Contact.count(Contact.class));
    }

    @Test
    public void searchTellsNamesFromNumbersAndThePickerOffersEachContactOnce() throws Exception {
        Device.addDeviceContact("Fay Hart", "+1 303 555 0150");
        // Carl's name holds the digits 303, and both of his numbers contain 016; the checks below
        // rely on both facts.
        Device.addDeviceContact("Carl 303 Moss", "+1 303 555 0161", "+1 303 555 0162");
        Device.signUp("fb-contacts-search", "Search User", "contacts.search@example.com", "+13035550153");
        Device.post(new UserSyncDataEvent(Device.app()));
        sync();

        // The picker is opened for starting a message to a phone contact, and its start_message
        // entry is used below.
        ContactSearchActivity phones = Device.open(new Intent(Device.app(), ContactSearchActivity.class)
                .putExtra("start_messenger_extra", true).putExtra("contact_type_extra", "phone"));
        RecyclerView list = (RecyclerView) phones.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("C", "Carl 303 Moss", "F", "Fay Hart"), Device.rows(list));
        query(phones, "ca");
        assertEquals(Arrays.asList("Carl 303 Moss"), Device.rows(list));
        // digits found in a name and in two numbers of one contact
        query(phones, "303");
        // 303 matches Carl by his name and numbers and Fay by her number, yet each contact is
        // listed only once.
        assertEquals(Arrays.asList("Carl 303 Moss", "Fay Hart"), Device.rows(list));
        query(phones, "016");
        // 016 is in both of Carl's numbers, 0161 and 0162, but not in Fay's 0150, so exactly one
        // row results.
        assertEquals(Arrays.asList("Carl 303 Moss"), Device.rows(list));

        // a typed number is messaged directly, unless it is no valid number
        query(phones, "+13035550199");
        shadowOf(phones).clickMenuItem(R.id.start_message);
        MessengerActivity typed = Device.openNext();
        assertEquals("13035550199", typed.getIntent().getStringExtra("native_number"));
        Device.close(typed);
        query(phones, "12");
        shadowOf(phones).clickMenuItem(R.id.start_message);
        Device.idle();
        // 12 is not a valid number, so the invalid-number dialog appears instead of the messenger.
        assertEquals(phones.getString(R.string.notification_invalid_number), Device.dialogText());

        // another user of the device finds none of these contacts by number before a sync
        Device.close(phones);
        Device.logOut();
        Device.signUp("fb-contacts-other", "Other User", "contacts.other@example.com", "+13035550154");
        phones = Device.open(new Intent(Device.app(), ContactSearchActivity.class)
                .putExtra("contact_type_extra", "phone"));
        query(phones, "016");
        assertEquals(0, ((RecyclerView) phones.findViewById(R.id.recyclerview)).getChildCount());
    }

    /** A sync as the contacts screen asks for it. */
    private static void sync() throws Exception {
        // Posting the event only asks for a sync, and runRequestedSyncs then carries it out, so
        // both calls are needed.
        Device.post(new ContactsSyncEvent(Device.app()));
        Device.runRequestedSyncs();
    }

    private static ContactListFragment contactsTab(MainActivity main) {
        // Tab 2 is the contacts tab. Tab 0 is the dialer and tab 1 is the call log.
        Device.tab(main, 2);
        return Device.page(main, ContactListFragment.class);
    }

    /** The user pulls the list down. */
    private static void swipe(ContactListFragment contacts) {
        Device.pullDown(contacts.getView().findViewById(R.id.swipe_to_refresh_layout));
    }

    private static void syncBySwipe(ContactListFragment contacts) throws Exception {
        swipe(contacts);
        Device.runRequestedSyncs();
    }

    private static void query(ContactSearchActivity picker, String text) {
        // setQuery with submit false changes the text as typing would, without submitting it. The
        // idle then lets the filter run.
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        Device.idle();
    }

    private static List<String> numbers(ContactDetailActivity detail) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview);
        List<String> numbers = new ArrayList<>();
        // Only the rows currently laid out are read. Each one gives a string such as "+1
        // 303-555-0132 phone".
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(Device.text(list.getChildAt(i).findViewById(R.id.tv_native_number)) + " "
                    + Device.text(list.getChildAt(i).findViewById(R.id.phone_type)));
        }
        return numbers;
    }
}
