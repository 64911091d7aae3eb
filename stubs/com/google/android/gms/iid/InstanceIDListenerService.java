/*
 * Stand-in for Google's Instance ID listener service (play-services-iid), not Google's code. The
 * stand-in's tokens never change by themselves; starting this service (as the start command or a
 * test may, to play a token refresh) calls onTokenRefresh() and stops the service for that start.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
