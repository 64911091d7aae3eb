package com.talravik.app.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.RestApiCaller;
import com.talravik.app.rest.endpoint.UserContactCheckEndpoint;

/**
 * Syncs the device contacts with the server: the contact check stores them with the server's
 * users and numbers, then posts the sync's result (ContactsSyncEvent SUCCESS or FAIL). Runs on the
 * sync framework's thread, which waits for the answer.
 */
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    public ContactsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        // The stored contacts belong to the logged user.
        if (!Preferences.FLAG_LOGGED_IN.getBoolean()) {
            return;
        }
        ContactsSyncEvent event = new ContactsSyncEvent(getContext()).changeStatus(ContactsSyncEvent.PROCESS);
        RestApiCaller.post(new UserContactCheckEndpoint(event));
    }
}
