/*
 * On each broadcast it receives, restarts BusBrokerService with EXTRA_REBOOT set, but only if the
 * stored logged-in flag reads true; the result code is set to OK either way.
 */
package com.talravik.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talravik.app.preferences.Preferences;
import com.talravik.app.service.BusBrokerService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pushIntent) {
        if(Preferences.FLAG_LOGGED_IN.getBoolean()) {
            context.startService(new Intent(context, BusBrokerService.class).putExtra(BusBrokerService.EXTRA_REBOOT, true));
        }
        setResultCode(Activity.RESULT_OK);
    }
}
