/*
 * Retargets each incoming push intent to GoogleMessagingBrokerService and starts it as a wakeful
 * service, so a wake lock is held while the service starts; the result code is then set to OK.
 */
package com.talravik.app.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.talravik.app.service.GoogleMessagingBrokerService;

public class GoogleMessagingReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pushIntent) {
        Log.d("google receiver", "initializing");

        // Built from this app's own package name, so the forwarded intent is explicit and reaches
        // only that service.
        ComponentName comp = new ComponentName(context.getPackageName(), GoogleMessagingBrokerService.class.getName());
        startWakefulService(context, pushIntent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
