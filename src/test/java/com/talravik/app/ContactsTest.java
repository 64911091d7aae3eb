package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talravik.app.broker.AccountBroker;
import com.talravik.app.db.Contact;
import com.talravik.app.db.TalravikNumbers;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.events.LogoutEvent;
import com.talravik.app.events.UserSyncDataEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.activity.ContactDetailActivity;
import com.talravik.app.view.activity.ContactSearchActivity;
import com.talravik.app.view.activity.InCallActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.activity.SelectNumberActivity;
import com.talravik.app.view.fragment.ContactListFragment;
import com.talravik.app.view.fragment.DialerFragment;
import com.talravik.app.view.util.KeyPadEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
            addDeviceContact(names[i] + " Lind", "303 555 02" + (10 + i));
        }
        MainActivity main = mainScreen("list", "+13035550101");
        ContactListFragment contacts = contactsTab(main);
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());
        syncBySwipe(contacts);
        assertEquals(Arrays.asList("A", "Ada Lind", "B", "Ben Lind", "C", "Cleo Lind"), rows(list).subList(0, 6));
        assertEquals(24, list.getAdapter().getItemCount());

        // a drag to the bottom of the fast scroller shows the end of the list and its letter
        View scroller = contacts.getView().findViewById(R.id.fast_scroller);
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, scroller.getHeight(), 0));
        Device.idle();
        List<String> shown = rows(list);
        assertEquals("Lea Lind", shown.get(shown.size() - 1));
        TextView bubble = (TextView) scroller.findViewById(R.id.fastscroller_circle);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals(shown.get(0).substring(0, 1).toUpperCase(), bubble.getText().toString());

        EditText search = (EditText) contacts.getView().findViewById(R.id.et_search_bar);
        search.setText("BEN");
        Device.idle();
        assertEquals(Arrays.asList("B", "Ben Lind"), rows(list));
        assertEquals(View.INVISIBLE, scroller.getVisibility());
        search.setText("0217");
        Device.idle();
        assertEquals(Arrays.asList("H", "Hal Lind"), rows(list));
        search.setText("");
        Device.idle();
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, scroller.getVisibility());
    }

    @Test
    public void syncFindsTheServersUsersWithTheirNumbersAndTheAddButtonSyncsTheNewContact() throws Exception {
        String beaCommUser = otherUser("fb-contacts-bea", "+13035550120");
        String beaNumber = claimFreeNumber();
        logOut();
        addDeviceContact("Bea Vale", "(303) 555-0120");
        addDeviceContact("Carl Moss", "303 555 0121");
        MainActivity main = mainScreen("sync", "+13035550122");
        ContactListFragment contacts = contactsTab(main);
        swipe(contacts);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        runRequestedSyncs();
        assertFalse(progress.isShowing());
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("B", "Bea Vale", "C", "Carl Moss"), rows(list));
        assertEquals(beaCommUser, Contact.findContactByNumber("13035550120").commUser);
        assertNull(Contact.findContactByNumber("13035550121").commUser);

        contacts.getView().findViewById(R.id.fa_add_contact).performClick();
        Device.idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        // the user saves a new contact in the system's screen, which then returns to the app
        long dan = addDeviceContact("Dan Roe", "303 555 0123");
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(dan))));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        runRequestedSyncs();
        assertEquals(Arrays.asList("B", "Bea Vale", "C", "Carl Moss", "D", "Dan Roe"), rows(list));
        row(list, "Bea Vale").performClick();
        ContactDetailActivity bea = Device.openNext();
        assertEquals(Arrays.asList("+1 303-555-0120 phone", PhoneUtils.format(bea, beaNumber) + " talravik"), numbers(bea));
        Device.close(bea);

        // with automatic sync switched off for the account, a swipe ends in the failure notice
        Account account = AccountManager.get(main).getAccountsByType(AccountBroker.ACCOUNT_TYPE)[0];
        ContentResolver.setSyncAutomatically(account, main.getString(R.string.contacts_content_provider), false);
        swipe(contacts);
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.notification_progress_dialog_contact_sync_fail)));
    }

    @Test
    public void thePickerReturnsTheChosenOfSeveralNumbersAndTheDetailScreenCallsAndTexts() throws Exception {
        addDeviceContact("Carl Moss", "303 555 0131", "+44 20 7946 0958");
        addDeviceContact("Dina Low", "303 555 0132");
        MainActivity main = mainScreen("pick", "+13035550130");
        ContactListFragment contacts = contactsTab(main);
        syncBySwipe(contacts);

        // from the dialer's phone field
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        Device.idle();
        DialerFragment dialer = child(main, DialerFragment.class);
        dialer.getView().findViewById(R.id.iv_search_contacts).performClick();
        ContactSearchActivity picker = openPicker(main);
        RecyclerView found = (RecyclerView) picker.findViewById(R.id.recyclerview);
        row(found, "Carl Moss").performClick();
        Device.idle();
        assertEquals(Arrays.asList("13035550131", "442079460958"), menuItems());
        chooseMenuItem(1);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Contact.findContactByNumber("442079460958").getId().longValue(), result.getLongExtra("id_extra", 0));
        assertEquals("442079460958", result.getStringExtra("number_extra"));
        returnFrom(picker, main);
        KeyPadEditText field = (KeyPadEditText) dialer.getView().findViewById(R.id.cv_key_pad_edit_text);
        assertEquals("02079460958", field.getText().replaceAll("\\D", ""));

        // the contact detail screen of the contacts tab
        RecyclerView list = (RecyclerView) contactsTab(main).getView().findViewById(R.id.recyclerview);
        row(list, "Dina Low").performClick();
        ContactDetailActivity dina = Device.openNext();
        assertEquals("Dina Low", ((TextView) dina.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals(Arrays.asList("+1 303-555-0132 phone"), numbers(dina));
        View number = ((RecyclerView) dina.findViewById(R.id.recyclerview)).getChildAt(0);
        number.findViewById(R.id.tv_sms_native).performClick();
        MessengerActivity sms = Device.openNext();
        assertEquals("SMS", sms.getIntent().getStringExtra("type"));
        assertEquals("13035550132", sms.getIntent().getStringExtra("native_number"));
        Device.close(sms);
        number.findViewById(R.id.tv_call_native).performClick();
        Device.idle();
        Intent call = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void syncKeepsOneRecordPerContactAndNumberAndFollowsTheDevice() throws Exception {
        addDeviceContact("Carl Moss", "+1 303 555 0141", "+1 303 555 0145");
        addDeviceContact("Nobody", "12");
        addDeviceContact(null, "+1 303-555-0142");
        Device.signUp("fb-contacts-rules", "Rules User", "contacts.rules@example.com", "+13035550143");
        Device.post(new UserSyncDataEvent(Device.app()));
        sync();
        sync();
        assertEquals(2, Contact.count(Contact.class));
        assertEquals("+1 303-555-0142", Contact.findContactByNumber("13035550142").name);
        assertEquals(Arrays.asList("13035550141", "13035550145"), Contact.findContactByNumber("13035550145").getAllNumbers(null));

        // one of the contact's numbers changes on the device
        ContentValues changed = new ContentValues();
        changed.put(Phone.NUMBER, "+1 303 555 0144");
        Device.app().getContentResolver().update(ContactsContract.Data.CONTENT_URI, changed, Phone.NUMBER + " = ?",
                new String[]{"+1 303 555 0141"});
        sync();
        assertEquals(Arrays.asList("13035550144", "13035550145"), Contact.findContactByNumber("13035550145").getAllNumbers(null));
        assertNull(Contact.findContactByNumber("13035550141"));
        assertEquals(2, Contact.count(Contact.class));
    }

    @Test
    public void searchTellsNamesFromNumbersAndThePickerOffersEachContactOnce() throws Exception {
        addDeviceContact("Fay Hart", "+1 303 555 0150");
        addDeviceContact("Carl 303 Moss", "+1 303 555 0161", "+1 303 555 0162");
        Device.signUp("fb-contacts-search", "Search User", "contacts.search@example.com", "+13035550153");
        Device.post(new UserSyncDataEvent(Device.app()));
        sync();

        ContactSearchActivity phones = Device.open(new Intent(Device.app(), ContactSearchActivity.class)
                .putExtra("start_messenger_extra", true).putExtra("contact_type_extra", "phone"));
        RecyclerView list = (RecyclerView) phones.findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("C", "Carl 303 Moss", "F", "Fay Hart"), rows(list));
        query(phones, "ca");
        assertEquals(Arrays.asList("Carl 303 Moss"), rows(list));
        // digits found in a name and in two numbers of one contact
        query(phones, "303");
        assertEquals(Arrays.asList("Carl 303 Moss", "Fay Hart"), rows(list));
        query(phones, "016");
        assertEquals(Arrays.asList("Carl 303 Moss"), rows(list));

        // a typed number is messaged directly, unless it is no valid number
        query(phones, "+13035550199");
        shadowOf(phones).clickMenuItem(R.id.start_message);
        MessengerActivity typed = Device.openNext();
        assertEquals("13035550199", typed.getIntent().getStringExtra("native_number"));
        Device.close(typed);
        query(phones, "12");
        shadowOf(phones).clickMenuItem(R.id.start_message);
        Device.idle();
        assertEquals(phones.getString(R.string.notification_invalid_number), dialogText());
    }

    // ---- the device -------------------------------------------------------------------------

    /** A contact as the device's contacts app saves it; a null name saves one without a name. */
    static long addDeviceContact(String name, String... numbers) {
        ContentResolver resolver = Device.app().getContentResolver();
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        if (name != null) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            row.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        for (String number : numbers) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, number);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        return id;
    }

    /**
     * Runs the syncs the app has requested as Android's sync manager does: it binds the service
     * that declares the app's sync adapter and, as the system, starts a sync of the requested
     * account and authority; the main thread goes on running until the adapter reports the end.
     */
    static void runRequestedSyncs() throws Exception {
        Device.idle();
        String authority = Device.app().getString(R.string.contacts_content_provider);
        for (Account account : AccountManager.get(Device.app()).getAccountsByType(AccountBroker.ACCOUNT_TYPE)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            for (; status.syncRequests > 0; status.syncRequests--) {
                Intent bind = new Intent("android.content.SyncAdapter").setPackage(Device.app().getPackageName());
                ResolveInfo info = Device.app().getPackageManager().queryIntentServices(bind, 0).get(0);
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(type, bind).create().get().onBind(bind));
                final CountDownLatch finished = new CountDownLatch(1);
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                adapter.startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.countDown();
                    }
                }, authority, account, new Bundle());
                ShadowBinder.reset();
                long end = System.currentTimeMillis() + 30000;
                while (!finished.await(10, TimeUnit.MILLISECONDS)) {
                    assertTrue("the sync did not finish", System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
        Device.idle();
    }

    /** A sync as the contacts screen asks for it. */
    private static void sync() throws Exception {
        Device.post(new ContactsSyncEvent(Device.app()));
        runRequestedSyncs();
    }

    // ---- the app ----------------------------------------------------------------------------

    /** Another user signs up on this device; returns the user's comm user. */
    static String otherUser(String facebookId, String phone) {
        Device.signUp(facebookId, "Other " + facebookId, facebookId + "@example.com", phone);
        return Preferences.COMM_USER.get();
    }

    static void logOut() {
        Device.post(new LogoutEvent(Device.app()));
        shadowOf(Device.app()).clearNextStartedActivities();
    }

    /** The logged user claims the free US number as the messenger offers it; returns it. */
    static String claimFreeNumber() {
        SelectNumberActivity select = Device.open(new Intent(Device.app(), SelectNumberActivity.class)
                .putExtra("product_code_extra", "SUBSCRIPT_US_FREE").putExtra("country_code_extra", "us"));
        ((RecyclerView) select.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        Device.idle();
        select.findViewById(R.id.btn_select_number).performClick();
        Device.idle();
        Device.close(select);
        return TalravikNumbers.find(TalravikNumbers.class, "type = ?", TalravikNumbers.TALRAVIK_TYPE).get(0).number;
    }

    static MainActivity mainScreen(String who, String phone) {
        Device.signUp("fb-contacts-" + who, "User " + who, "contacts." + who + "@example.com", phone);
        Device.close(Device.launch());
        Device.close(Device.openNext());
        return Device.openNext();
    }

    static ContactListFragment contactsTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Device.idle();
        return child(main, ContactListFragment.class);
    }

    static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** The user pulls the list down. */
    static void swipe(ContactListFragment contacts) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) contacts.getView().findViewById(R.id.swipe_to_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        Device.idle();
    }

    static void syncBySwipe(ContactListFragment contacts) throws Exception {
        swipe(contacts);
        runRequestedSyncs();
    }

    /** The picker the screen has started, opened over it as Android does (the screen pauses). */
    static ContactSearchActivity openPicker(Activity below) {
        return Device.openNext();
    }

    /** The picker has finished: the screen below gets its result, then resumes. */
    static void returnFrom(Activity picker, Activity below) {
        Device.idle();
    }

    private static void query(ContactSearchActivity picker, String text) {
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        Device.idle();
    }

    // ---- what the screen shows --------------------------------------------------------------

    /** The texts of the list's rows on screen: names and letter dividers. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text1);
            if (name == null) {
                name = (TextView) list.getChildAt(i).findViewById(R.id.horizontal_divider_title);
            }
            rows.add(name.getText().toString());
        }
        return rows;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text1);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** The numbers of the menu the picker opens for a contact. */
    static List<String> menuItems() {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return texts;
    }

    static void chooseMenuItem(int position) {
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
        Device.idle();
    }

    private static List<String> numbers(ContactDetailActivity detail) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_native_number)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.phone_type)).getText());
        }
        return numbers;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
