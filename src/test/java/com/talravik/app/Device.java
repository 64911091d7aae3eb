package com.talravik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.shadows.ShadowApplication;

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
    private static int startId;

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
     * Opens the activity an intent names, through its whole start, and runs what follows.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            activities.add(controller);
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the next activity the app has started, or returns null when it started none.
     */
    public static <T extends Activity> T openNext() {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : Device.<T>open(intent);
    }

    /**
     * Closes an activity as the system does once it has finished or the user leaves it.
     */
    public static void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                activities.remove(controller);
                break;
            }
        }
        idle();
    }
}
