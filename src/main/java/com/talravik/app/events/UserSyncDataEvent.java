package com.talravik.app.events;

import android.content.Context;

/**
 * Event used to kick off background data sync manually.
 */
public class UserSyncDataEvent {
    private Context context;

    public UserSyncDataEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
