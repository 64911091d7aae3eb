/*
 * Sends named analytics events through a Mixpanel client held in a static field. initialize must
 * run before any sendEvent, because it is the only place that sets the client. The string
 * constants are the event names that callers pass in.
 */
package com.talravik.app.util;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.talravik.app.R;

import org.json.JSONObject;

public class StatisticsUtil {
    private static MixpanelAPI mixpanel;

    /**
     * These values are the event names that get recorded, so changing a string changes the tracked
     * event, not just the constant.
     */
    public static final String STATISTICS_OPEN_APP = "open_app";
    public static final String STATISTICS_ERROR_FACEBOOK_LOGIN = "error_facebook_login";
    public static final String STATISTICS_LOGIN = "login";
    public static final String STATISTICS_REGISTER_PHONE_NUMBER = "register_phone_number";

    public static final String STATISTICS_CONFIRM_PHONE_NUMBER = "confirm_phone_number";
    public static final String STATISTICS_CONFIRM_PHONE_NUMBER_SMS = "confirm_phone_number_sms";
    public static final String STATISTICS_CONFIRM_PHONE_NUMBER_FLASHCALL = "confirm_phone_number_flash_call";

    public static final String STATISTICS_SHARE_TO_EARN = "share_to_earn";

    public static final String STATISTICS_WATCH_VIDEOS = "watch_videos";
    public static final String STATISTICS_PURCHASE_PRODUCTS = "purchase_products";
    public static final String STATISTICS_CALLING = "calling";

    public static final String STATISTICS_ICON_MESSAGES = "icon_messages";
    public static final String STATISTICS_ICON_CALL_LOG = "icon_call_log";
    public static final String STATISTICS_ICON_DIALER = "icon_dialer";
    public static final String STATISTICS_ICON_CONTACTS = "icon_contacts";
    public static final String STATISTICS_ICON_CREDITS = "icon_credits";

    public static final String STATISTICS_SIDE_HELP = "side_help";
    public static final String STATISTICS_SIDE_CLAIM_NUMBER = "side_claim_number";
    public static final String STATISTICS_SIDE_TOPUP = "side_topup";
    public static final String STATISTICS_SIDE_MANAGE_NUMBERS = "side_manage_numbers";
    public static final String STATISTICS_SIDE_SETTINGS = "side_settings";
    public static final String STATISTICS_SIDE_LOGOUT = "side_logout";
    public static final String STATISTICS_SIDE_SHARE_EARN = "side_share_earn";

    public static final String STATISTICS_SIDE_OFFERWALL = "side_offerwall";

    public static final String STATISTICS_LOCKSCREEN_VIEW = "lockscreen_view";
    public static final String STATISTICS_LOCKSCREEN_UNLOCK = "lockscreen_unlock";
    public static final String STATISTICS_LOCKSCREEN_SLIDE_CONTENT = "lockscreen_slide_content";

    public static void initialize(Context context) {
        // The project key is read from a string resource; calling this again replaces the stored
        // client with whatever getInstance returns.
        mixpanel = MixpanelAPI.getInstance(context, context.getResources().getString(R.string.mixpanel_key));
    }

    public static void sendEvent(String eventName, JSONObject properties) {
        // Requires initialize to have run first, since mixpanel is null until then.
        mixpanel.track(eventName, properties);
    }

    public static void sendEvent(String eventName) {
        // Shorthand for events without extra properties; passes null as the properties to track.
        sendEvent(eventName, null);
    }
}
