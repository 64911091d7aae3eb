package com.talravik.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.orm.SugarContext;
import com.portsip.PortSipSdk;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.service.BusBrokerService;
import com.talravik.app.util.StatisticsUtil;

import java.util.Locale;

import us.talravik.contentfeed.ContentFeedModule;
import us.talravik.core.TalraVikSdk;

/**
 * The application: holds the app context, the event bus and the SIP SDK, and starts the broker
 * service that answers the events the screens post.
 */
public class TalraVikApp extends Application {

    private static TalraVikApp instance;
    private static Context context;
    private static PortSipSdk sipSdk;
    private static Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: preferences and the static tables of PhoneUtils read the context when loaded.
        instance = this;
        context = getApplicationContext();
        bus = new MainThreadBus();
        sipSdk = new PortSipSdk();

        applyStoredLanguage();

        SugarContext.init(this);
        StatisticsUtil.initialize(this);
        Iconify.with(new MaterialModule())
                .with(new MaterialCommunityModule())
                .with(new EntypoModule());
        TalraVikSdk.builder().addModule(ContentFeedModule.getInstance()).initialize(this);

        startService(new Intent(this, BusBrokerService.class));
    }

    public static TalraVikApp getInstance() {
        return instance;
    }

    public static Context context() {
        return context;
    }

    public static Bus bus() {
        return bus;
    }

    public static PortSipSdk sip() {
        return sipSdk;
    }

    public static String appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isTextingDisabled() {
        return context.getResources().getBoolean(R.bool.texting_disabled);
    }

    /**
     * Posts the event after the events being delivered now, on the main thread.
     */
    public void postQueue(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        });
    }

    /**
     * The language chosen in the settings outlives the process; the broker stores it.
     */
    private void applyStoredLanguage() {
        String language = Preferences.REMOTE_LANGUAGE_ISO.get();
        if (language != null) {
            String country = Preferences.REMOTE_LANGUAGE_COUNTRY.get();
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(language, country == null ? "" : country);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * Push, SIP and XMPP post from their own threads; subscribers touch views, so every event is
     * delivered on the main thread.
     */
    private static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
