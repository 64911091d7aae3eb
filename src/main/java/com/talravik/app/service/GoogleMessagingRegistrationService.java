package com.talravik.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.talravik.app.R;
import com.talravik.app.preferences.Preferences;

import java.io.IOException;

/**
 * Gets this device's push token from Google Cloud Messaging and stores it, for the server calls
 * that send it (sign-up, number validation, profile, sync).
 */
public class GoogleMessagingRegistrationService extends IntentService {

    private static final String TAG = "GcmRegistration";

    public GoogleMessagingRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this)
                    .getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Preferences.DEVICE_GCM_TOKEN.set(token);
        } catch (IOException e) {
            Log.e(TAG, "no push token: " + e.getMessage(), e);
        }
    }
}
