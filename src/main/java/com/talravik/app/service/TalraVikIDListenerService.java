package com.talravik.app.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Starts GoogleMessagingRegistrationService whenever the instance id token is refreshed, so
 * registration runs again with the new token.
 */
public class TalraVikIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent(this, GoogleMessagingRegistrationService.class);
        startService(intent);

    }

}
