/*
 * Gives Android's sync framework the binder of a single contacts sync adapter, built under a lock
 * on the first onCreate and shared by every later service instance and bind.
 */
package com.talravik.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives Android the contacts sync adapter. One adapter serves every bind.
 */
public class ContactsSyncService extends Service {

    private static final Object LOCK = new Object();
    private static ContactsSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Non-null here because Android runs onCreate before any bind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
