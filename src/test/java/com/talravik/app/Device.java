package com.talravik.app;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sinch.verification.SinchVerification;
import com.stripe.android.Stripe;
import com.talravik.app.broker.AccountBroker;
import com.talravik.app.db.TalravikNumbers;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.LogoutEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.SelectNumberActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

/**
 * Plays Android's part around the app under Robolectric: runs the services the app starts and
 * stops, opens the activities it starts, and points the app at the backend replacement. Plays the
 * user's part too: taps, typing, and reading what the screen shows.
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
        // A thread's uncaught exception ends the app on a device; here the test fails on it. A
        // thread left by an earlier test (an XMPP session still logging in) runs against that
        // test's torn-down app, so what it throws is not this app's crash.
        final Set<Thread> earlier = new HashSet<>(Thread.getAllStackTraces().keySet());
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (!earlier.contains(thread)) {
                    crash = e;
                }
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

    /**
     * A new user (Facebook id "fb-" + who) signs up and opens the app on the main screen.
     */
    public static MainActivity mainScreen(String who, String phone) {
        signUp("fb-" + who, who, who + "@example.com", phone);
        return openMain();
    }

    /**
     * Opens the app as its icon does for the user logged in: the login and loading screens finish
     * on their way to the main screen.
     */
    public static MainActivity openMain() {
        launch();
        openNext();
        return openNext();
    }

    /**
     * The user logs out; the login screen the app then starts stays unopened.
     */
    public static void logOut() {
        post(new LogoutEvent(app()));
        shadowOf(app()).clearNextStartedActivities();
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
     * The activity on top, which the user sees; null when none is open.
     */
    public static Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * The user leaves an activity (back): it finishes and the one below comes back.
     */
    public static void close(Activity activity) {
        activity.finish();
        idle();
    }

    /**
     * The user taps a view (a row of a plain list through its list) and the app runs.
     */
    public static void click(View view) {
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    /**
     * The user types into a field; a row of one-character fields (the confirmation code) takes
     * one character a field.
     */
    public static void type(View field, String text) {
        if (field instanceof TextView) {
            ((TextView) field).setText(text);
        } else {
            ViewGroup fields = (ViewGroup) field;
            for (int i = 0; i < fields.getChildCount() && i < text.length(); i++) {
                ((TextView) fields.getChildAt(i)).setText(text.substring(i, i + 1));
            }
        }
        idle();
    }

    /**
     * The user picks an item of the main screen's drawer; returns the screen it opens, if any.
     */
    public static <T extends Activity> T drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return openNext();
    }

    /**
     * The user selects a tab of the main screen.
     */
    public static void tab(Activity main, int n) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(n).select();
        idle();
    }

    /**
     * The page of this type among the main screen's tabs.
     */
    public static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        return null;
    }

    /**
     * The text a text view shows.
     */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The texts shown under a view, in order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(text(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * The texts an activity's window shows.
     */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The first text each row of a list shows (a name, a divider's letter, a message).
     */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).get(0));
        }
        return rows;
    }

    /**
     * The row of a list under root that shows this text (the list scrolled to it), or else the
     * view a tap on the text reaches (the nearest clickable one around it).
     */
    public static View row(View root, String text) {
        View row = find(root, text);
        if (row == null) {
            throw new AssertionError("nothing shows " + text);
        }
        return row;
    }

    private static View find(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int position = 0; list.getAdapter() != null && position <= list.getAdapter().getItemCount(); position++) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (texts(list.getChildAt(i)).contains(text)) {
                        return list.getChildAt(i);
                    }
                }
                list.scrollToPosition(position);
                idle();
            }
            return null;
        }
        if (view instanceof TextView && view.isShown() && text.equals(text(view))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return view instanceof AdapterView ? ((ViewGroup) view).getChildAt(i)
                        : found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }

    /**
     * The view of the dialog on screen (the latest, while it shows), or null.
     */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * The message of the dialog on screen.
     */
    public static String dialogText() {
        return text(dialog().findViewById(android.R.id.message));
    }

    /**
     * A push message as Google Cloud Messaging delivers it; the app handles it on a worker thread,
     * done once the receiver's wake lock is released.
     */
    public static void push(String payload) throws Exception {
        String app = app().getPackageName();
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app).setPackage(app)
                .putExtra("payload", payload));
        idle();
        final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        waitFor("the push", () -> !lock.isHeld());
    }

    /**
     * Runs the main looper until the condition holds (ten seconds at the most).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    /**
     * What the backend replacement answers (with status 200) to a POST of this JSON from another
     * client.
     */
    public static JsonObject api(String path, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != 200) {
                throw new AssertionError(path + " answered " + http.getResponseCode());
            }
            try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A contact as the device's contacts app saves it; a null name saves one without a name.
     */
    public static long addDeviceContact(String name, String... numbers) {
        ContentResolver resolver = app().getContentResolver();
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        if (name != null) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            row.put(StructuredName.DISPLAY_NAME, name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        for (String number : numbers) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, number);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        return id;
    }

    /**
     * The user pulls a list down to refresh it.
     */
    public static void pullDown(View swipeRefreshLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeRefreshLayout, "mListener")).onRefresh();
        idle();
    }

    /**
     * Runs the syncs the app has requested as Android's sync manager does: it binds the service
     * that declares the app's sync adapter and, as the system, starts a sync of the requested
     * account and authority; the main thread goes on running until the adapter reports the end.
     */
    public static void runRequestedSyncs() throws Exception {
        idle();
        String authority = app().getString(R.string.contacts_content_provider);
        for (Account account : AccountManager.get(app()).getAccountsByType(AccountBroker.ACCOUNT_TYPE)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            for (; status.syncRequests > 0; status.syncRequests--) {
                Intent bind = new Intent("android.content.SyncAdapter").setPackage(app().getPackageName());
                ResolveInfo info = app().getPackageManager().queryIntentServices(bind, 0).get(0);
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(type, bind).create().get().onBind(bind));
                final CountDownLatch finished = new CountDownLatch(1);
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                adapter.startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        finished.countDown();
                    }
                }, authority, account, new Bundle());
                ShadowBinder.reset();
                waitFor("the sync", () -> finished.getCount() == 0);
            }
        }
    }

    /**
     * The user logged in claims the free US number as the messenger offers it; returns it.
     */
    public static String claimFreeNumber() {
        SelectNumberActivity select = open(new Intent(app(), SelectNumberActivity.class)
                .putExtra("product_code_extra", "SUBSCRIPT_US_FREE").putExtra("country_code_extra", "us"));
        click(((RecyclerView) select.findViewById(R.id.recyclerview)).getChildAt(0));
        click(select.findViewById(R.id.btn_select_number));
        close(select);
        return TalravikNumbers.find(TalravikNumbers.class, "type = ?", TalravikNumbers.TALRAVIK_TYPE).get(0).number;
    }
}
