/*
 * Stand-in for Google Cloud Messaging's listener service (play-services-gcm), not Google's code.
 * There is no Google server here: a push message arrives as the broadcast that the start command or
 * a test sends to the app's WakefulBroadcastReceiver (action com.google.android.c2dm.intent.RECEIVE,
 * the message's data as string extras, optionally "from" for the sender), which starts this service
 * with the broadcast intent.
 *
 * Behaviour: each start hands the intent's extras (without "from") and its "from" extra to
 * onMessageReceived(from, data) on the service's worker thread, as GCM does, then completes the
 * wakeful intent (releasing the receiver's wake lock) and stops the service for that start.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
                        String from = data.getString("from");
                        data.remove("from");
                        onMessageReceived(from, data);
                    }
                } finally {
                    if (intent != null) {
                        WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Called on the worker thread for each message.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
