package com.talravik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.sinch.verification.SinchVerification;
import com.stripe.android.Stripe;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Plays Android's part around the app under Robolectric: runs the services the app starts and
 * stops, opens the activities it starts, and points the app at the backend replacement.
 */
public final class Device {
    /**
     * The port the lockscreen's RSS source names; -Dbackend.port=... moves it for a second run.
     */
    public static final int BACKEND_PORT = Integer.getInteger("backend.port", 18080);

    private static BackendServer backend;
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<Activity> startedForResult = new ArrayList<>();
    private static int startId;
    private static volatile Throwable crash;

    private Device() {
    }

    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(BACKEND_PORT);
        }
        return backend;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A fresh device for the app the runner has just created: each endpoint preference points at
     * the backend replacement, and the services the application started run.
     */
    public static void boot() {
        services.clear();
        activities.clear();
        startedForResult.clear();
        // A thread's uncaught exception ends the app on a device; here the test fails on it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash = e;
            }
        });
        // The device's default ringtone, which Robolectric's device lacks.
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE, tone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.clearSignInProfile();
        Stripe.setPaid(false);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        String base = backend().baseUrl();
        for (Preferences preference : Preferences.values()) {
            if (preference.name().startsWith("CFG_API_")) {
                preference.set(preference.get().replace("https://v3.backend.example", base));
            }
        }
        idle();
    }

    /**
     * Signs a new user up and confirms the phone through the app's own chain of login events (the
     * broker, the endpoints, the backend replacement), as the login screens drive it; the user is
     * then logged in on this device.
     */
    public static void signUp(String facebookId, String name, String email, String phone) {
        FacebookSdk.setSignInProfile(facebookId, "token-" + facebookId, name, email, "female", "12/10/1985");
        AccessToken.setCurrentAccessToken(FacebookSdk.signInToken());
        post(new LoginEvent().changeStatus(1));
        PhoneUtils.setDefaultPhoneNumber(PhoneUtils.getPhone(phone));
        post(new LoginEvent().changeStatus(4));
        Preferences.USER_PHONE_CONFIRMATION_CODE.set(SinchVerification.getLastSmsCode());
        post(new LoginEvent().changeStatus(6));
        if (!Preferences.FLAG_LOGGED_IN.getBoolean()) {
            throw new IllegalStateException("sign-up did not log in");
        }
    }

    public static void post(Object event) {
        TalraVikApp.bus().post(event);
        idle();
    }

    /**
     * Runs what is queued on the main thread and the services started or stopped meanwhile,
     * until nothing is left.
     */
    public static void idle() {
        if (crash != null) {
            Throwable e = crash;
            crash = null;
            throw new AssertionError("the app crashed on another thread", e);
        }
        ShadowApplication shadowApp = shadowOf(app());
        boolean again = true;
        while (again) {
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            Intent intent;
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                    again = true;
                }
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                startService(intent);
                again = true;
            }
            again |= finishActivities();
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Opens the launcher activity named by the manifest, as tapping the app's icon does.
     */
    public static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(app(), info.activityInfo.name));
        return open(main);
    }

    /**
     * Opens the activity an intent names, through its whole start, over the one on top (which
     * pauses, then stops), and runs what follows. A new task clears the activities below.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> below : activities) {
                below.get().finish();
            }
            finishActivities();
        }
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            if (below != null) {
                below.pause();
            }
            activities.add(controller);
            controller.setup();
            if (below != null) {
                below.stop();
            }
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the activities that have finished, as the system does; when the one on top goes, the
     * one below comes back.
     */
    private static boolean finishActivities() {
        boolean finished = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean top = i == activities.size() - 1;
                if (top) {
                    controller.pause();
                }
                controller.stop().destroy();
                activities.remove(i);
                if (top && !activities.isEmpty()) {
                    ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
                    Activity done = controller.get();
                    if (startedForResult.remove(done)) {
                        shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    below.restart().start().resume();
                }
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Opens the next activity the app has started, or returns null when it started none.
     */
    public static <T extends Activity> T openNext() {
        idle();
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent = shadowApp.getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        ShadowActivity.IntentForResult forResult = shadowApp.peekNextStartedActivityForResult();
        boolean wantsResult = forResult != null && forResult.intent == intent;
        if (wantsResult) {
            shadowApp.getNextStartedActivityForResult();
        }
        T activity = open(intent);
        if (wantsResult) {
            startedForResult.add(activity);
        }
        return activity;
    }

    /**
     * The user leaves an activity (back): it finishes and the one below comes back.
     */
    public static void close(Activity activity) {
        activity.finish();
        idle();
    }
}
