package com.talravik.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gives Android the authenticator of the app's account type, which the contacts sync runs on.
 */
public class AccountAuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
