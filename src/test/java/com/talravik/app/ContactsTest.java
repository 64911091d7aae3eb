package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.ISyncContext;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talravik.app.db.Contact;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.fragment.ContactListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void explore() throws Exception {
        Device.signUp("fb-ct-friend", "Bea Friend", "bea.ct@example.com", "+12025550141");
        addDeviceContact("Bea Friend", "(202) 555-0141");
        addDeviceContact("Carl Stranger", "202 555 0177", "+44 20 7946 0958");
        Device.signUp("fb-ct-user", "Ann User", "ann.ct@example.com", "+12025550140");
        MainActivity main = openMainScreen();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        Device.idle();
        ContactListFragment contacts = child(main, ContactListFragment.class);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) contacts.getView().findViewById(R.id.swipe_to_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Device.idle();
        runRequestedSyncs();
        Device.idle();
        for (Contact c : Contact.listAll(Contact.class)) System.out.println("CONTACT " + c.name + " " + c.commUser + " " + c.getAllNumbers(null));
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.recyclerview);
        System.out.println("ROWS " + texts(list));
    }

    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.text1);
            out.add(t != null ? t.getText().toString() : "[" + list.getChildAt(i).getClass().getSimpleName() + "]");
        }
        return out;
    }

    private static MainActivity openMainScreen() {
        Device.launch();
        Device.openNext();
        return Device.openNext();
    }

    private static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return type.cast(c);
            }
        }
        return null;
    }

    private static void addDeviceContact(String name, String... numbers) {
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
        Uri rawUri = Device.app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        long id = Long.parseLong(rawUri.getLastPathSegment());
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        n.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        n.put(StructuredName.DISPLAY_NAME, name);
        Device.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, n);
        for (String number : numbers) {
            ContentValues p = new ContentValues();
            p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            p.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            p.put(Phone.NUMBER, number);
            p.put(Phone.TYPE, Phone.TYPE_MOBILE);
            Device.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, p);
        }
    }

    /**
     * Runs the syncs the app has requested as Android's sync manager does: binds the service that
     * declares the sync adapter and starts a sync of the account and authority, as the system.
     */
    private static void runRequestedSyncs() throws Exception {
        String authority = Device.app().getString(R.string.contacts_content_provider);
        for (Account account : AccountManager.get(Device.app()).getAccountsByType("com.talravik.app.account")) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            for (; status.syncRequests > 0; status.syncRequests--) {
                Intent bind = new Intent("android.content.SyncAdapter").setPackage(Device.app().getPackageName());
                ResolveInfo info = Device.app().getPackageManager().queryIntentServices(bind, 0).get(0);
                bind.setClassName(Device.app(), info.serviceInfo.name);
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(info.serviceInfo.name);
                IBinder binder = Robolectric.buildService(type, bind).create().get().onBind(bind);
                final CountDownLatch finished = new CountDownLatch(1);
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.countDown();
                    }
                }, authority, account, new Bundle());
                ShadowBinder.reset();
                assertTrue(finished.await(30, TimeUnit.SECONDS));
            }
        }
    }
}
