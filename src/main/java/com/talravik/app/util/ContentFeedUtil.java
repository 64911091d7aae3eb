/*
 * Chooses which feed fragment to show, and builds the fragment that animates the credits earned
 * for the day. fetchContent checks the remote lockscreen preference first and then whether the
 * Facebook app package is installed. It returns a blank view, a Facebook native ad view or an
 * AdMarvel banner view, in that order of priority.
 */
package com.talravik.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talravik.app.TalraVikApp;
import com.talravik.app.events.ChangeLockscreenEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.fragment.AdMarvelBannerFeedView;
import com.talravik.app.view.fragment.BaseContentFeedView;
import com.talravik.app.view.fragment.BlankContentFeedView;
import com.talravik.app.view.fragment.EarnedCreditsAnimatedView;
import com.talravik.app.view.fragment.FacebookNativeAdFeedView;

public class ContentFeedUtil {

    /**
     * Order matters here: when ads are disabled, the blank view is returned even if the Facebook
     * app is installed.
     */
    public static BaseContentFeedView fetchContent(int position, Context context) {
        if (isLockscreenAdDisabled(context)) {
            return BlankContentFeedView.newInstance();
        } else if (isFacebookAppInstalled()) {
            return new FacebookNativeAdFeedView();
        } else {
            return new AdMarvelBannerFeedView();
        }
    }

    public static EarnedCreditsAnimatedView fetchEarnCreditsAnimation(Context context) {
        EarnedCreditsAnimatedView fragment = new EarnedCreditsAnimatedView();
        Bundle bundle = new Bundle();
        // Copies the stored daily credit total into the fragment's arguments under the key
        // "total".
        bundle.putString("total", Preferences.LOCAL_DAILY_CREDITS.get());
        // The preference is cleared right after it is read, so the same total is not handed to a
        // later fragment.
        Preferences.LOCAL_DAILY_CREDITS.set(null);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static boolean isFacebookAppInstalled() {
        boolean isInstalled;
        try {
            // getApplicationInfo throws NameNotFoundException when no package with that name
            // exists, and that exception is the only sign that the app is not installed.
            TalraVikApp.context().getPackageManager()
                    .getApplicationInfo("com.facebook.katana", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private static boolean isLockscreenAdDisabled(Context context) {
        // Compares the remote preference text with the decimal text of ADS_DISABLED. The
        // preference must not return null, or equals throws a NullPointerException.
        return Preferences.REMOTE_LOCKSCREEN.get().equals(String.valueOf(ChangeLockscreenEvent.ADS_DISABLED));
    }
}
