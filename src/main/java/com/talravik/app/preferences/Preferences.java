/*
 * Every method finds the app context through TalraVikApp.context() and works on the one private
 * preferences file. When the context is null, get returns null, getBoolean returns false, and set
 * and removePreferences do nothing. Writes use commit, so the value is on disk before the call
 * returns. The constants group user identity, flags, locally tracked state, server-driven settings
 * and API endpoint addresses, the last with their default URLs.
 */
package com.talravik.app.preferences;

import android.content.Context;

import com.talravik.app.TalraVikApp;

/**
 * Each constant is a key in the single "TalraVikPreferences" file. Values are stored as strings,
 * and the default applies only when the key is absent.
 */
public enum Preferences {
    USER_REFERRER("user.referrer", null),
    USER_REFERRAL("user.referral", null),
    USER_FACEBOOK_ID("user.facebook.id", null),
    USER_FACEBOOK_TOKEN("user.facebook.token", null),
    USER_ID("user.id", null),
    USER_NAME("user.name", null),
    USER_ACTIVE("user.active", null),
    USER_EMAIL("user.email", null),
    USER_BIRTHDAY("user.birthday", null),
    USER_GENDER("user.gender", null),
    USER_COUNTRY_ISO("user.country.iso", null),
    USER_PHONE_DEFAULT("user.phone.default.full", null),
    USER_PHONE_DEFAULT_NUMBER("user.phone.default.number", null),
    USER_PHONE_DEFAULT_COUNTRY_ISO("user.phone.default.country.iso", null),
    USER_PHONE_DEFAULT_COUNTRY_PREFIX("user.phone.default.country.prefix", null),
    USER_PHONE_CONFIRMATION_CODE("user.phone.confirmation.code", null),
    DEVICE_GCM_TOKEN("device.gcm.token", null),

    COMM_USER("comm.user", null),
    COMM_SECURITY("comm.security", null),

    FLAG_LOGGED_IN("flag.logged", null),
    FLAG_OFFLINE_CALLING_AVAILABLE("flag.offlinecall.available", null),
    /**
     * Defaults to "false", so getBoolean reads false until a value is stored.
     */
    FLAG_TRIED_CONFIRM("flag.confirm.tried", "false"),

    LOCAL_CONTACTS_SYNCED("user.general.isContactsSynced", null),
    LOCAL_SNACKBAR_VISIBLE("user.general.snackbarVisible", null),
    LOCAL_LOCKSCREEN_VISIBLE("user.general.lockscreenVisible", null),
    LOCAL_APP_VISIBLE("user.general.appVisible", null),
    LOCAL_DAILY_CREDITS("user.general.dailyCredits", null),
    LOCAL_CONNECTIVITY_STATUS("user.general.connectStatus", null),
    LOCAL_DISCONNECTED("user.general.disconnected", null),
    LOCAL_COUNTRY_RATES("user.general.countryRates", null),

    /**
     * Defaults to "true", so notifications read as enabled until some value is stored.
     */
    REMOTE_NOTIFICATIONS("user.general.notifications", "true"),
    REMOTE_LOCKSCREEN("user.general.lockscreen", null),
    REMOTE_TOTAL_CREDITS("user.general.totalCredits", null),
    REMOTE_LANGUAGE("user.general.language", null),
    REMOTE_LANGUAGE_ISO("user.general.language,iso", null),
    REMOTE_LANGUAGE_COUNTRY("user.general.country", null),

    CFG_LOCKSCREEN_DISABLED("configuration.lockscreen.disabled", null),
    CFG_USER_SECURITY("user.general.userSecurity", null),

    OFFLINE_CALLING_ENABLED("calling.offline.isEnabled", null),
    OFFLINE_CALLING_BROKER("calling.offline.broker", "12135550100"),

    /**
     * Each CFG_API_* default is the endpoint returned by get() until a value is stored under its
     * key, which then overrides it.
     */
    CFG_API_LOGIN("configuration.api.login", "https://v3.backend.example/api/auth/login"),
    CFG_API_SIGNUP("configuration.api.signup", "https://v3.backend.example/api/auth/signup"),
    CFG_API_USER_PROFILE_UPDATE("configuration.api.postProfileUpdate", "https://v3.backend.example/api/user/update-user-info"),

    CFG_API_SYNC_DATA("configuration.api.syncData", "https://v3.backend.example/api/user/sync-data"),
    CFG_API_CONTACT_CHECK("configuration.api.contactCheck", "https://v3.backend.example/api/user/contact-check"),
    CFG_API_NUMBER_VALIDATION("configuration.api.numberValidation", "https://v3.backend.example/api/auth/sms-number-validation"),
    CFG_API_NUMBER_SEARCH("configuartion.api.getNumbers", "https://v3.backend.example/api/auth/nexmo-number-search"),

    CFG_API_USER_GET_NUMBERS("configuartion.api.getUserNumbers", "https://v3.backend.example/api/user/list-numbers"),
    CFG_API_USER_SET_DEFAULT_NUMBER("configuration.api.setUserNumber", "https://v3.backend.example/api/user/set-default-number"),
    CFG_API_USER_CREDIT("configuration.api.getUserCredit", "https://v3.backend.example/api/credit/get-user-credit"),
    CFG_API_USER_GET_PRODUCTS("configuration.api.getProducts", "https://v3.backend.example/api/purchases/products"),
    CFG_API_USER_POST_PAYMENT("configuration.api.getPayment", "https://v3.backend.example/api/purchases/process"),

    CFG_API_USER_GETMESSAGES("configuration.api.getUserMessages", "https://v3.backend.example/api/user/get-user-messages"),
    CFG_API_USER_SENDMESSAGES("configuration.api.sendMessage", "https://v3.backend.example/api/user/nexmo-send-message"),

    CFG_API_TOPUP_CHECK("configuration.api.postNumberCheck", "https://v3.backend.example/api/transferto/check-number"),
    CFG_API_TOPUP_PURCHASE("configuration.api.postPurchaseTopup", "https://v3.backend.example/api/transferto/process-topup"),

    CFG_API_CHANGE_LOCKSCREEN("configuration.api.changeLockscreen", "https://v3.backend.example/api/auth/change-lock-screen-status"),
    CFG_API_AD_IMPRESSION("configuration.api.adImpression", "https://v3.backend.example/api/user/impressions-counter"),
    CFG_API_SOCIAL_SHARE("configuration.api.socialShare", "https://v3.backend.example/api/credit/social-share"),
    CFG_API_COUNTRY_RATES("configuration.api.getCountryRates", "https://v3.backend.example/api/credit/get-country-rates");

    private static final String PREFS_NAME = "TalraVikPreferences";
    /**
     * defaultValue stays null unless the two-argument constructor sets it.
     */
    private String key, defaultValue;

    /**
     * Leaves defaultValue null; every constant above uses the two-argument form instead.
     */
    Preferences(String key) {
        this.key = key;
    }

    Preferences(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String get() {
        // Gives null with no context; otherwise it gives the stored string, or the constant's
        // default when the key is absent.
        return (TalraVikApp.context()==null)? null : TalraVikApp.context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Null and unrecognised text give false, so the result is never null. Boolean.parseBoolean
     * already accepts "true" in any case, and the second check adds "1", "on" and "t", the last
     * two in any case. For example, "ON" gives true, "yes" gives false, and an unset
     * FLAG_LOGGED_IN gives false.
     */
    public Boolean getBoolean() {
        String value = get();
        if(value!=null) {
            Boolean boolValue = Boolean.parseBoolean(value);
            if (boolValue) return true;
            if ("1".equals(value)||"on".equals(value.toLowerCase())||"true".equals(value.toLowerCase())||"t".equals(value.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Clears every key in the file, so later reads fall back to each constant's default.
     */
    public static void removePreferences() {
        if(TalraVikApp.context()!=null) {
            TalraVikApp.context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Stores "true" or "false", which getBoolean reads back as the same value.
     */
    public void setBoolean(boolean b) {
        set(String.valueOf(b));
    }

    /**
     * Passing null to putString removes the key in SharedPreferences, so the constant's default
     * applies again.
     */
    public void set(String value) {
        if(TalraVikApp.context()!=null) {
            TalraVikApp.context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }
}
