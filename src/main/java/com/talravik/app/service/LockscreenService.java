package com.talravik.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.talravik.app.receiver.LockscreenReceiver;

/**
 * While it runs, the screen turning on or off reaches LockscreenReceiver, which shows the
 * lockscreen. These broadcasts only reach receivers registered at run time.
 */
public class LockscreenService extends Service {

    private LockscreenReceiver lockscreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        lockscreenReceiver = new LockscreenReceiver();
        registerReceiver(lockscreenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockscreenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
