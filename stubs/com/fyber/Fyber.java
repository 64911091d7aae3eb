/*
 * Stand-in for the Fyber SDK (8.x API), not Fyber. It has no offer server: start() records that
 * the SDK was started for an app and user, after which the offer wall can be requested
 * (OfferWallRequester) and shows the stand-in's placeholder OfferWallActivity, which lists no
 * offers. The custom UI strings are kept for that screen's texts.
 */
package com.fyber;

import android.app.Activity;
import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public class Fyber {

    private static volatile boolean started;

    private final String appId;
    private final Activity activity;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    /**
     * The user completed offers are credited to; no offers are completed here.
     */
    public Fyber withUserId(String id) {
        return this;
    }

    public Fyber withSecurityToken(String token) {
        return this;
    }

    public Settings start() {
        started = appId != null && activity != null;
        return Settings.INSTANCE;
    }

    public static boolean isStarted() {
        return started;
    }

    public static class Settings {

        static final Settings INSTANCE = new Settings();

        private final Map<UIStringIdentifier, String> uiStrings = new EnumMap<>(UIStringIdentifier.class);

        public enum UIStringIdentifier {
            DISMISS_ERROR_DIALOG,
            ERROR_DIALOG_TITLE,
            ERROR_LOADING_OFFERWALL,
            ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION,
            LOADING_OFFERWALL
        }

        public void setCustomUIStrings(EnumMap<UIStringIdentifier, Integer> strings, Context context) {
            synchronized (uiStrings) {
                for (Map.Entry<UIStringIdentifier, Integer> entry : strings.entrySet()) {
                    uiStrings.put(entry.getKey(), context.getString(entry.getValue()));
                }
            }
        }

        /**
         * The app's text for this string, or the given default.
         */
        public static String getUIString(UIStringIdentifier identifier, String defaultText) {
            synchronized (INSTANCE.uiStrings) {
                String text = INSTANCE.uiStrings.get(identifier);
                return text != null ? text : defaultText;
            }
        }
    }
}
