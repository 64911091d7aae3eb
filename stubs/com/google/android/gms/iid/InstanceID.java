/*
 * Stand-in for Google's Instance ID (play-services-iid), not Google's code. There is no Google
 * server here: the push token is made on the device.
 *
 * Behaviour: getToken(sender, scope, extras) makes a random token the first time it is asked for a
 * sender and scope and keeps it in the stand-in's own preferences file, so the same token comes
 * back until the app's data is cleared. Messages for it arrive as described in GcmListenerService.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String STORE = "com.google.android.gms.iid.standin";
    private static final SecureRandom random = new SecureRandom();
    private static InstanceID instance;

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || scope == null) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = randomPart(8) + ":" + randomPart(96);
            store.edit().putString(key, token).commit();
        }
        return token;
    }

    private static String randomPart(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
