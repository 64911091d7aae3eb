/*
 * Stand-in for the AdColony SDK (2.x API), not AdColony. It has no ad server and cannot play
 * video: every configured zone holds one plain placeholder ad, which is reported available to the
 * availability listeners (later, on the main thread, as the SDK reports from its own loop) and
 * which AdColonyV4VCAd.show() "plays" at once. No reward can be earned here: a zone offers no
 * rewarded views (getAvailableViews() is 0), so every shown ad ends with a V4VC reward that did
 * not succeed. configure() starts a new session: V4VC listeners added before it are dropped. A
 * removed listener hears no further reports.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {

    /**
     * What the placeholder zones call their reward.
     */
    static final String REWARD_NAME = "credits";

    private static final Set<String> zones = new HashSet<>();
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<>();
    private static Context context;

    public static void configure(Activity hostActivity, String clientOptions, String appId, String... zoneIds) {
        context = hostActivity.getApplicationContext();
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        v4vcListeners.clear();
    }

    /**
     * The user id rewards are credited to; no reward is earned here, so it is not kept.
     */
    public static void setCustomID(String id) {
    }

    public static boolean isTablet() {
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    public static void addAdAvailabilityListener(final AdColonyAdAvailabilityListener listener) {
        final List<String> available = new ArrayList<>(zones);
        availabilityListeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                for (String zone : available) {
                    if (!availabilityListeners.contains(listener)) {
                        return;
                    }
                    listener.onAdColonyAdAvailabilityChange(true, zone);
                }
            }
        });
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    /**
     * Nothing plays in the background here, so there is nothing to pause.
     */
    public static void pause() {
    }

    public static void resume(Activity hostActivity) {
        context = hostActivity.getApplicationContext();
    }

    static boolean isZoneConfigured(String zone) {
        return zones.contains(zone);
    }

    static List<AdColonyV4VCListener> getV4VCListeners() {
        return new ArrayList<>(v4vcListeners);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
