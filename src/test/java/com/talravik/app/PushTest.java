/*
 * Robolectric tests that check how the app reacts to push messages and to its own notification
 * events. Each test builds app state through the Device helper, sends a push as a JSON string or
 * posts a NotificationEvent, and then reads the result from services, the screen or the status
 * bar. Two private helpers imitate a device boot and read the text of the latest status-bar
 * notification. Some tests also call the backend through Device.api first, so that the push only
 * asks the app to reload state the server already holds.
 */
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
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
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

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        // JUnit runs this before every test method, so each test starts from a fresh call to
        // Device.boot.
        Device.boot();
    }

    @Test
    public void rebootPushRestartsTheServices() throws Exception {
        Device.signUp("fb-push-reboot", "Ada Reboot", "push-reboot@example.com", "+13125550171");
        // Signing up alone starts no lockscreen service, so the non-null checks after the push
        // show that the push started the services.
        assertNull(Device.service(LockscreenService.class));
        Device.push("{\"type\":\"reboot\",\"message\":\"Your services are back on.\",\"result\":{}}");
        assertNotNull(Device.service(LockscreenService.class));
        assertNotNull(Device.service(PortSipService.class));
        assertNotNull(Device.service(XmppService.class));
        // The condition is passed as a lambda so waitFor can test it more than once; a plain
        // assert would read the token only once.
        Device.waitFor("the token", () -> Preferences.DEVICE_GCM_TOKEN.get() != null);
        // statusBarText reads the latest notification, so the reboot message itself must end up in
        // the status bar.
        assertEquals("Your services are back on.", statusBarText());
    }

    @Test
    public void creditsPushRefreshesTheBalanceWithItsNotice() throws Exception {
        MainActivity main = Device.mainScreen("push-credits", "+13125550172");
        assertEquals("100", Device.text(main.findViewById(R.id.tv_user_credits)));
        // The server credits the share before the push arrives, so when the push makes the app
        // refresh, it reads the new balance: 100 before, 110 after, a gain of 10.
        Device.api("/api/credit/social-share", "{\"user_id\":\"" + Preferences.USER_ID.get() + "\",\"network\":\"facebook\"}");
        Device.push("{\"type\":\"credits\",\"message\":\"Credits added\",\"result\":{\"source\":\"social-share\",\"amount\":\"10\"}}");
        assertEquals("110", Device.text(main.findViewById(R.id.tv_user_credits)));
        // The notice is the social-share string filled with the push's amount "10", not text taken
        // from the server's reply.
        assertTrue(Device.texts(main).contains(main.getString(R.string.notification_credits_social_share, "10")));
    }

    @Test
    public void checkMessagePushLoadsTheNewSms() throws Exception {
        MainActivity main = Device.mainScreen("push-sms", "+13125550173");
        // Tab indexes count from 0, so this opens the fourth tab before the push arrives.
        Device.tab(main, 3);
        JsonObject sender = Device.api("/api/auth/signup", "{\"fb_user_id\":\"fb-push-sms-from\",\"email\":\"push-sms-from@example.com\"}");
        // The sender's user_id comes from the sign-up reply's result object; "to" holds the
        // receiver's number as bare digits, the number this test's user signed up with.
        Device.api("/api/user/nexmo-send-message", "{\"user_id\":\"" + sender.getAsJsonObject("result").get("user_id").getAsString()
                + "\",\"to\":\"13125550173\",\"from\":\"13125550174\",\"text\":\"Lunch at noon?\"}");
        // The push names only the sender number, and the test expects the message text to appear
        // in the app after this push.
        Device.push("{\"type\":\"check_message\",\"message\":\"Lunch at noon?\",\"result\":{\"sender_ciao_number\":\"13125550174\"}}");
        assertTrue(Device.texts(main).contains("Lunch at noon?"));
        // The same message must also appear in a second form, the sender number and the text
        // joined by " : ".
        assertTrue(Device.texts(main).contains("13125550174 : Lunch at noon?"));
    }

    @Test
    public void tokenRefreshStoresTheRegistrationToken() throws Exception {
        Device.app().startService(new Intent(Device.app(), TalraVikIDListenerService.class));
        // Runs the work the service start queued on the main looper before the token is awaited.
        Device.idle();
        Device.waitFor("the token", () -> Preferences.DEVICE_GCM_TOKEN.get() != null);
        // The expected value comes from the same InstanceID call with the app's sender id and the
        // messaging scope, so the test needs no fixed token.
        assertEquals(InstanceID.getInstance(Device.app()).getToken(Device.app().getString(R.string.gcm_sender_id),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), Preferences.DEVICE_GCM_TOKEN.get());
    }

    @Test
    public void bootRestartsTheServicesOnlyForALoggedInUser() {
        // The first boot happens before any sign-up, so no service may start.
        boot();
        assertNull(Device.service(LockscreenService.class));
        Device.signUp("fb-push-boot", "Ada Boot", "push-boot@example.com", "+13125550175");
        // The same boot after sign-up must start all three services.
        boot();
        assertNotNull(Device.service(LockscreenService.class));
        assertNotNull(Device.service(PortSipService.class));
        assertNotNull(Device.service(XmppService.class));
    }

    @Test
    public void inAppNotificationsShowDialogsProgressAndCloseTheScreenWhenAsked() {
        MainActivity main = Device.mainScreen("push-inapp", "+13125550176");
        // setLight(false) makes this a heavy notice, which shows as a dialog while the screen is
        // visible.
        Device.post(new NotificationEvent(main, NotificationEvent.ERROR).setLight(false).setMessage("The payment failed."));
        assertEquals("The payment failed.", Device.dialogText());
        // android.R.id.button1 is the positive button of a dialog; without closeAfterOk, pressing
        // it must leave the screen open.
        Device.click(Device.dialog().findViewById(android.R.id.button1));
        assertFalse(main.isFinishing());

        Device.post(NotificationEvent.startProgressEvent(main, R.string.loading_message));
        // ShadowDialog.getLatestDialog returns the dialog shown most recently, which here is the
        // progress dialog the event opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Device.post(NotificationEvent.dismissProgressEvent(main));
        assertFalse(progress.isShowing());

        NotificationEvent done = new NotificationEvent(main, NotificationEvent.SUCCESS).setLight(false).setMessage("Your number is ready.");
        // With closeAfterOk set, pressing OK must also finish the activity that posted the event.
        done.setCloseAfterOk(true);
        Device.post(done);
        Device.click(Device.dialog().findViewById(android.R.id.button1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void heavyNotificationsGoToTheStatusBarOnlyWhileTheAppIsNotVisible() {
        MainActivity main = Device.mainScreen("push-heavy", "+13125550177");
        Device.post(new NotificationEvent(main, NotificationEvent.ERROR).setLight(false).setMessage("Shown in the app."));
        // While main is on screen, the heavy notice becomes a dialog and no notification is
        // posted.
        assertNull(statusBarText());
        // The first dialog is dismissed so that the check at the end, which reads the latest
        // dialog, sees a dialog that is not showing even when the second event opens none.
        ShadowDialog.getLatestDialog().dismiss();
        Device.close(main);
        Device.post(new NotificationEvent(main, NotificationEvent.ERROR).setLight(false).setMessage("Shown in the status bar."));
        assertEquals("Shown in the status bar.", statusBarText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lightNotificationsAreHeldBackWhileASnackbarShows() throws Exception {
        MainActivity main = Device.mainScreen("push-light", "+13125550178");
        Device.push("{\"type\":\"info\",\"message\":\"First notice\",\"result\":{}}");
        // Moves the main looper one second ahead so that delayed work posted for the first notice
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Device.texts(main).contains("First notice"));
        assertTrue(Preferences.LOCAL_SNACKBAR_VISIBLE.getBoolean());
        assertEquals("First notice", statusBarText());
        Device.push("{\"type\":\"info\",\"message\":\"Second notice\",\"result\":{}}");
        // The second notice arrives while the snackbar flag is set, so the latest status-bar text
        // must still be the first notice.
        assertEquals("First notice", statusBarText());
    }

    @Test
    public void noStatusBarNotificationWhileTheLockscreenShowsOrWithNotificationsOff() throws Exception {
        MainActivity main = Device.mainScreen("push-quiet", "+13125550179");
        Device.close(main);
        // Turning the screen off while the app is closed must open LockscreenActivity next.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lockscreen = Device.openNext();
        assertTrue(lockscreen instanceof LockscreenActivity);
        Device.push("{\"type\":\"info\",\"message\":\"While locked\",\"result\":{}}");
        assertNull(statusBarText());
        Device.close(lockscreen);

        // With the lockscreen closed, the same kind of push reaches the status bar again.
        Device.push("{\"type\":\"info\",\"message\":\"Notifications on\",\"result\":{}}");
        assertEquals("Notifications on", statusBarText());
        main = Device.openMain();
        SettingsActivity settings = Device.drawer(main, R.id.nav_settings);
        // A click toggles the notifications switch, so the test expects it to be on before this
        // click.
        settings.findViewById(R.id.sw_settings_notifications).performClick();
        Device.close(settings);
        Device.close(main);
        // Clears the notification left by the earlier push, so the null check below is about the
        // last push alone.
        notificationManager().cancelAll();
        Device.push("{\"type\":\"info\",\"message\":\"Notifications off\",\"result\":{}}");
        assertNull(statusBarText());
    }

    /**
     * What the device does at boot: the process starts (the application asks for the broker,
     * which is created only after the boot broadcast has reached the receiver).
     */
    private static void boot() {
        // Stops the broker first, so the services checked afterwards come from this boot and not
        // from a broker that is still running.
        Device.app().stopService(new Intent(Device.app(), BusBrokerService.class));
        Device.idle();
        ((TalraVikApp) Device.app()).onCreate();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The text of the app's notification in the status bar, or null when there is none.
     */
    private static String statusBarText() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        // Takes the last entry of the list; String.valueOf turns a missing EXTRA_TEXT into the
        // text "null", so null is returned only when there are no notifications at all.
        return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
