/*
 * Opens LockscreenActivity on a broadcast when the user is logged in, the stored lockscreen
 * setting is not DISABLED, and the audio mode shows no call or communication in progress. The
 * activity learns whether the broadcast was the screen turning on.
 */
package com.talravik.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.talravik.app.events.ChangeLockscreenEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.LockscreenActivity;

public class LockscreenReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent pushIntent) {
        Log.d("Lockscreen", "starting");
        // REMOTE_LOCKSCREEN is parsed only after the login check passes, so for a logged-in user
        // it must hold an integer string; a null or non-numeric value makes Integer.valueOf throw.
        if(Preferences.FLAG_LOGGED_IN.getBoolean() && (Integer.valueOf(Preferences.REMOTE_LOCKSCREEN.get())!=ChangeLockscreenEvent.DISABLED) ) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // don't show the lockscreen while a call is going on
            if(am.getMode()!=AudioManager.MODE_IN_CALL && am.getMode()!=AudioManager.MODE_IN_COMMUNICATION) {
                // NEW_TASK is needed to start an activity from a receiver's context; the screen_on
                // extra is true only for ACTION_SCREEN_ON.
                Intent intent = new Intent(context, LockscreenActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("screen_on", Intent.ACTION_SCREEN_ON.equals(pushIntent.getAction()));
                context.startActivity(intent);
            }
        }
    }
}
