/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm), not Google's code: only the
 * scope under which InstanceID makes push tokens.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
