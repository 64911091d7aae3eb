package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.messenger.service.XmppService;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.service.BusBrokerService;
import com.talravik.app.service.LockscreenService;
import com.talravik.app.service.PortSipService;
import com.talravik.app.service.TalraVikIDListenerService;
import com.talravik.app.view.activity.LockscreenActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void rebootPushRestartsTheServices() throws Exception {
        Device.signUp("fb-push-reboot", "Ada Reboot", "push-reboot@example.com", "+13125550171");
        assertNull(Device.service(LockscreenService.class));
        push("{\"type\":\"reboot\",\"message\":\"Your services are back on.\",\"result\":{}}");
        assertNotNull(Device.service(LockscreenService.class));
        assertNotNull(Device.service(PortSipService.class));
        assertNotNull(Device.service(XmppService.class));
        waitUntil(() -> Preferences.DEVICE_GCM_TOKEN.get() != null);
        assertEquals("Your services are back on.", statusBarText());
    }

    @Test
    public void creditsPushRefreshesTheBalanceWithItsNotice() throws Exception {
        MainActivity main = openMain("push-credits", "+13125550172");
        assertEquals("100", text(main, R.id.tv_user_credits));
        api("/api/credit/social-share", "{\"user_id\":\"" + Preferences.USER_ID.get() + "\",\"network\":\"facebook\"}");
        push("{\"type\":\"credits\",\"message\":\"Credits added\",\"result\":{\"source\":\"social-share\",\"amount\":\"10\"}}");
        assertEquals("110", text(main, R.id.tv_user_credits));
        assertTrue(shows(main, main.getString(R.string.notification_credits_social_share, "10")));
    }

    @Test
    public void checkMessagePushLoadsTheNewSms() throws Exception {
        MainActivity main = openMain("push-sms", "+13125550173");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        Device.idle();
        JsonObject sender = api("/api/auth/signup", "{\"fb_user_id\":\"fb-push-sms-from\",\"email\":\"push-sms-from@example.com\"}");
        api("/api/user/nexmo-send-message", "{\"user_id\":\"" + sender.getAsJsonObject("result").get("user_id").getAsString()
                + "\",\"to\":\"13125550173\",\"from\":\"13125550174\",\"text\":\"Lunch at noon?\"}");
        push("{\"type\":\"check_message\",\"message\":\"Lunch at noon?\",\"result\":{\"sender_ciao_number\":\"13125550174\"}}");
        assertTrue(shows(main, "Lunch at noon?"));
        assertTrue(shows(main, "13125550174 : Lunch at noon?"));
    }

    @Test
    public void tokenRefreshStoresTheRegistrationToken() throws Exception {
        Device.app().startService(new Intent(Device.app(), TalraVikIDListenerService.class));
        Device.idle();
        waitUntil(() -> Preferences.DEVICE_GCM_TOKEN.get() != null);
        assertEquals(InstanceID.getInstance(Device.app()).getToken(Device.app().getString(R.string.gcm_sender_id),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), Preferences.DEVICE_GCM_TOKEN.get());
    }

    @Test
    public void bootRestartsTheServicesOnlyForALoggedInUser() {
        boot();
        assertNull(Device.service(LockscreenService.class));
        Device.signUp("fb-push-boot", "Ada Boot", "push-boot@example.com", "+13125550175");
        boot();
        assertNotNull(Device.service(LockscreenService.class));
        assertNotNull(Device.service(PortSipService.class));
        assertNotNull(Device.service(XmppService.class));
    }

    @Test
    public void inAppNotificationsShowDialogsProgressAndCloseTheScreenWhenAsked() {
        MainActivity main = openMain("push-inapp", "+13125550176");
        Device.post(new NotificationEvent(main, NotificationEvent.ERROR).setLight(false).setMessage("The payment failed."));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The payment failed.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertFalse(main.isFinishing());

        Device.post(NotificationEvent.startProgressEvent(main, R.string.loading_message));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Device.post(NotificationEvent.dismissProgressEvent(main));
        assertFalse(progress.isShowing());

        NotificationEvent done = new NotificationEvent(main, NotificationEvent.SUCCESS).setLight(false).setMessage("Your number is ready.");
        done.setCloseAfterOk(true);
        Device.post(done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void heavyNotificationsGoToTheStatusBarOnlyWhileTheAppIsNotVisible() {
        MainActivity main = openMain("push-heavy", "+13125550177");
        Device.post(new NotificationEvent(main, NotificationEvent.ERROR).setLight(false).setMessage("Shown in the app."));
        assertNull(statusBarText());
        ShadowDialog.getLatestDialog().dismiss();
        Device.close(main);
        Device.post(new NotificationEvent(main, NotificationEvent.ERROR).setLight(false).setMessage("Shown in the status bar."));
        assertEquals("Shown in the status bar.", statusBarText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lightNotificationsAreHeldBackWhileASnackbarShows() throws Exception {
        MainActivity main = openMain("push-light", "+13125550178");
        push("{\"type\":\"info\",\"message\":\"First notice\",\"result\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(main, "First notice"));
        assertTrue(Preferences.LOCAL_SNACKBAR_VISIBLE.getBoolean());
        assertEquals("First notice", statusBarText());
        push("{\"type\":\"info\",\"message\":\"Second notice\",\"result\":{}}");
        assertEquals("First notice", statusBarText());
    }

    @Test
    public void noStatusBarNotificationWhileTheLockscreenShowsOrWithNotificationsOff() throws Exception {
        MainActivity main = openMain("push-quiet", "+13125550179");
        Device.close(main);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lockscreen = Device.openNext();
        assertTrue(lockscreen instanceof LockscreenActivity);
        push("{\"type\":\"info\",\"message\":\"While locked\",\"result\":{}}");
        assertNull(statusBarText());
        Device.close(lockscreen);

        push("{\"type\":\"info\",\"message\":\"Notifications on\",\"result\":{}}");
        assertEquals("Notifications on", statusBarText());
        main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        SettingsActivity settings = Device.openNext();
        settings.findViewById(R.id.sw_settings_notifications).performClick();
        Device.close(settings);
        Device.close(main);
        notificationManager().cancelAll();
        push("{\"type\":\"info\",\"message\":\"Notifications off\",\"result\":{}}");
        assertNull(statusBarText());
    }

    private static MainActivity openMain(String key, String phone) {
        Device.signUp("fb-" + key, "Ada " + key, key + "@example.com", phone);
        return openMain();
    }

    /**
     * Opens the app as its icon does; the login and loading screens finish on their way to the
     * main screen.
     */
    private static MainActivity openMain() {
        Device.close(Device.launch());
        Device.close(Device.openNext());
        return Device.openNext();
    }

    /**
     * What the device does at boot: the process starts (the application asks for the broker,
     * which is created only after the boot broadcast has reached the receiver).
     */
    private static void boot() {
        Device.app().stopService(new Intent(Device.app(), BusBrokerService.class));
        Device.idle();
        ((TalraVikApp) Device.app()).onCreate();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
    }

    /**
     * A push message as Google Cloud Messaging delivers it; the stand-in handles it on a worker
     * thread, done once the receiver's wake lock is released.
     */
    private static void push(String payload) throws Exception {
        String app = Device.app().getPackageName();
        Device.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app).setPackage(app)
                .putExtra("payload", payload));
        Device.idle();
        final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        waitUntil(() -> !lock.isHeld());
        Device.idle();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The text of the app's notification in the status bar, or null when there is none.
     */
    private static String statusBarText() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject api(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Device.backend().baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(all.next()).getAsJsonObject();
        }
    }
}
