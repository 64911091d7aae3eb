package com.talravik.app.messenger.service.status;

import com.talravik.app.R;

/**
 * Presence of a roster contact. The roster table stores the ordinal and lists higher ordinals
 * first, so the constants run from the least to the most available; new constants go at the end.
 */
public enum StatusMode {

    offline(R.string.status_offline),
    unsubscribed(R.string.status_unsubscribed),
    dnd(R.string.status_dnd),
    xa(R.string.status_xa),
    away(R.string.status_away),
    available(R.string.status_available),
    chat(R.string.status_chat);

    /** string resource shown for the mode */
    private final int textId;

    StatusMode(int textId) {
        this.textId = textId;
    }

    /**
     * @return the string resource id of the mode's name
     */
    public int getTextId() {
        return textId;
    }

    /**
     * @param mode the name of a presence mode (chat, available, away, xa, dnd)
     * @return the matching status mode
     */
    public static StatusMode fromString(String mode) {
        return valueOf(mode);
    }
}
