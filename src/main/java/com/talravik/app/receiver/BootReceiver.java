package com.talravik.app.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talravik.app.TalraVikApp;
import com.talravik.app.events.RebootServiceEvent;
import com.talravik.app.preferences.Preferences;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pushIntent) {
        // A missing flag reads as false, so the service is restarted after boot only for a
        // logged-in user.
        if(Preferences.FLAG_LOGGED_IN.getBoolean()) {
            TalraVikApp.bus().post(new RebootServiceEvent(0));
        }
        setResultCode(Activity.RESULT_OK);
    }
}
