package com.talravik.app.messenger.utils;

import android.content.Context;

import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.messenger.data.ChatDataController;

import java.util.Map;

/**
 * Turns the messenger's unread message counters into the app's notifications: when the number
 * of unread messages grows, a {@link NotificationEvent} telling the new total goes to the bus.
 */
public class NotificationsEventsDispatcher implements ChatDataController.ChatDataListener {

    private static final String TAG = NotificationsEventsDispatcher.class.getSimpleName();

    /** total of unread messages at the last change */
    private int lastUnreadCount;

    @Override
    public void onChatDataChanged(Map<String, Integer> unreadCounters) {
        int unreadCount = 0;
        for (Integer count : unreadCounters.values()) {
            unreadCount += count;
        }
        Logger.v(TAG, "onChatDataChanged :: unread = " + unreadCount + "; before = " + lastUnreadCount);
        if (unreadCount > lastUnreadCount) {
            Context context = TalraVikApp.context();
            TalraVikApp.bus().post(new NotificationEvent(context, NotificationEvent.NEUTRAL)
                    .setMessage(context.getString(R.string.messenger_unread_messages, unreadCount)));
        }
        lastUnreadCount = unreadCount;
    }
}
