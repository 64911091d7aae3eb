/*
 * Robolectric tests that drive the account flows through the app's real screens. Each test boots
 * the device, and some set the profile that FacebookSdk.setSignInProfile will hand back on
 * sign-in. The tests then click and type through the login, confirmation, country and main
 * screens. They check what ends up in Preferences, the account manager, the running services and
 * the shown dialogs. LoginSteps, registered on the app bus through watchLogin, records the
 * LoginEvent statuses posted during a step so a test can check their order. signInWithFacebook
 * leaves a new user on the confirmation screen, while Device.signUp leaves a finished, logged-in
 * user before a test's own steps.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fyber.ads.ofw.OfferWallActivity;
import com.orm.SugarDb;
import com.orm.util.NamingHelper;
import com.sinch.verification.SinchVerification;
import com.squareup.otto.Subscribe;
import com.talravik.app.db.TalravikNumbers;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.messenger.service.XmppService;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.service.LockscreenService;
import com.talravik.app.service.PortSipService;
import com.talravik.app.view.activity.CarrierReloadActivity;
import com.talravik.app.view.activity.HelpActivity;
import com.talravik.app.view.activity.LoadingActivity;
import com.talravik.app.view.activity.LoginActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.ManageNumbersActivity;
import com.talravik.app.view.activity.SelectCountryActivity;
import com.talravik.app.view.activity.SelectNumberActivity;
import com.talravik.app.view.activity.SettingsActivity;
import com.talravik.app.view.activity.ShareToEarnCreditsActivity;
import com.talravik.app.view.fragment.ConfirmPhoneNumberFragment;
import com.talravik.app.view.fragment.RegisterPhoneNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The account jobs from their screens: sign up with Facebook (J2), confirm the phone (J3), choose
 * a country (J4), the main screen (J5) and log out (J9), with the sign-up and code refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Called before every test; each test then creates the user it needs itself.
        Device.boot();
    }

    @Test
    public void facebookSignUpStoresTheProfileAndSignsUpOnTheServer() {
        // The birthday goes in as month/day/year, and the assertion below expects it stored as
        // 1985-12-10.
        FacebookSdk.setSignInProfile("fb-account-j2", "token-account-j2", "Bea Signup", "bea.j2@account.example",
                "female", "12/10/1985");
        LoginActivity login = (LoginActivity) Device.launch();
        // Watching starts after launch, so only statuses posted from the click on are recorded.
        LoginSteps steps = watchLogin();

        Device.click(login.findViewById(R.id.btn_facebook_login));

        assertTrue("progress shown while signing up", steps.progressAtStart);
        // The success path is exactly these four statuses in this order, with no 8, the status the
        // refusal tests end on.
        assertEquals(Arrays.asList(1, 2, 3, 5), steps.statuses);
        assertEquals("fb-account-j2", Preferences.USER_FACEBOOK_ID.get());
        assertEquals("token-account-j2", Preferences.USER_FACEBOOK_TOKEN.get());
        assertEquals("Bea Signup", Preferences.USER_NAME.get());
        assertEquals("bea.j2@account.example", Preferences.USER_EMAIL.get());
        assertEquals("female", Preferences.USER_GENDER.get());
        assertEquals("1985-12-10", Preferences.USER_BIRTHDAY.get());
        // what the server gave back for the new account
        assertTrue(Preferences.USER_ID.get().matches("\\d+"));
        assertNotNull(Preferences.COMM_USER.get());
        // The progress dialog seen at status 1 must be closed once the sign-up finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedSignUpShowsTheErrorOnTheLoginPage() {
        // neither a Facebook id nor an e-mail: the server refuses the sign-up
        FacebookSdk.setSignInProfile("", "token-account-refused", "No Id", null, "male", null);
        LoginActivity login = (LoginActivity) Device.launch();
        LoginSteps steps = watchLogin();

        Device.click(login.findViewById(R.id.btn_facebook_login));

        // The sign-up stops after status 2 with 8, and none of the server's account data or the
        // confirmation flag is stored.
        assertEquals(Arrays.asList(1, 2, 8), steps.statuses);
        assertNull(Preferences.USER_ID.get());
        assertFalse(Preferences.FLAG_TRIED_CONFIRM.getBoolean());
        assertEquals(login.getString(R.string.error_internal), Device.dialogText());
        assertTrue(login.findViewById(R.id.btn_facebook_login).isShown());
    }

    @Test
    public void newUserConfirmsThePhoneWithTheSmsCodeAndReachesTheMainScreen() {
        LoginActivity login = signInWithFacebook("fb-account-j3", "Cy Confirm", "cy.j3@account.example");
        // The flag is true after sign-up while the phone is unconfirmed, and the assertions below
        // show it cleared once the code is accepted.
        assertTrue(Preferences.FLAG_TRIED_CONFIRM.getBoolean());
        assertTrue(confirmationShown(login));
        // Before a number is sent, the confirm button is not shown.
        assertFalse(login.findViewById(R.id.bt_confirm_code).isShown());

        // an invalid number is refused at send
        Device.type(login.findViewById(R.id.et_main_text), "12");
        Device.click(login.findViewById(R.id.bt_send_phone));
        assertTrue(Device.texts(login).contains(login.getString(R.string.notification_invalid_number)));
        assertNull(Preferences.USER_PHONE_DEFAULT.get());

        // reopening the app while unconfirmed returns to the confirmation screen
        Device.close(login);
        login = (LoginActivity) Device.launch();
        assertTrue(confirmationShown(login));

        // Ten digits with the default country: the stored number gains the +1 prefix, so
        // 2025550147 becomes +12025550147.
        Device.type(login.findViewById(R.id.et_main_text), "2025550147");
        Device.click(login.findViewById(R.id.bt_send_phone));
        assertEquals("+12025550147", Preferences.USER_PHONE_DEFAULT.get());
        // The code the verification library last sent, kept so the test can type a wrong one first
        // and then the right one.
        String code = SinchVerification.getLastSmsCode();
        assertTrue(login.findViewById(R.id.bt_confirm_code).isShown());

        // Picks a code certain to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        Device.type(login.findViewById(R.id.confirm_edit_text), code.equals("0000") ? "1111" : "0000");
        Device.click(login.findViewById(R.id.bt_confirm_code));
        assertEquals(login.getString(R.string.notification_invalid_confirmation_code), Device.dialogText());
        assertFalse(Preferences.FLAG_LOGGED_IN.getBoolean());

        Device.type(login.findViewById(R.id.confirm_edit_text), code);
        Device.click(login.findViewById(R.id.bt_confirm_code));
        assertTrue(Preferences.FLAG_LOGGED_IN.getBoolean());
        assertFalse(Preferences.FLAG_TRIED_CONFIRM.getBoolean());
        // Confirming creates exactly one account of the app's type, named by the user's e-mail.
        Account[] accounts = AccountManager.get(Device.app()).getAccountsByType("com.talravik.app.account");
        assertEquals(1, accounts.length);
        assertEquals("cy.j3@account.example", accounts[0].name);
        assertTrue(login.isFinishing());
        // The login screen finishes, the loading screen opens next, and the main screen follows
        // it.
        assertTrue(Device.openNext() instanceof LoadingActivity);
        assertTrue(Device.openNext() instanceof MainActivity);
    }

    @Test
    public void numberRefusedByTheServerAfterTheRightCodeShowsTheError() {
        LoginActivity login = signInWithFacebook("fb-account-refused-code", "Di Refused", "di.refused@account.example");
        // possible (ten digits) but no valid US number: the server refuses its validation
        Device.type(login.findViewById(R.id.et_main_text), "2005550147");
        Device.click(login.findViewById(R.id.bt_send_phone));
        // Watching starts only after the number is sent, so the recorded statuses are those of the
        // code confirmation: 6, then the failure 8.
        LoginSteps steps = watchLogin();

        Device.type(login.findViewById(R.id.confirm_edit_text), SinchVerification.getLastSmsCode());
        Device.click(login.findViewById(R.id.bt_confirm_code));

        assertEquals(Arrays.asList(6, 8), steps.statuses);
        assertEquals(login.getString(R.string.error_internal), Device.dialogText());
        assertFalse(Preferences.FLAG_LOGGED_IN.getBoolean());
        // The login screen does not finish, so the user stays on it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void chosenCountryComesBackToTheSelector() {
        LoginActivity login = signInWithFacebook("fb-account-j4", "Eli Country", "eli.j4@account.example");
        Device.click(login.findViewById(R.id.sp_country));
        SelectCountryActivity select = Device.openNext();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerview);
        // The unfiltered list holds more than 100 countries, and the search narrows it to a single
        // row.
        assertTrue(list.getAdapter().getItemCount() > 100);
        Device.type(select.findViewById(R.id.et_search_bar), "Germany");
        assertEquals(1, list.getAdapter().getItemCount());
        // The list gets child views to click only after it is measured and laid out.
        layout(list);
        Device.click(list.getChildAt(0));
        assertTrue(select.isFinishing());

        View selector = login.findViewById(R.id.sp_country);
        // Choosing a country updates both the dialing code and the flag on the selector; the flag
        // is checked by its drawable's resource id.
        assertEquals("+49", Device.text(selector.findViewById(R.id.tv_country_code)));
        ImageView flag = (ImageView) selector.findViewById(R.id.iv_country_flag);
        assertEquals(R.drawable.country_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        Device.type(login.findViewById(R.id.et_main_text), "15123456789");
        Device.click(login.findViewById(R.id.bt_send_phone));
        // The chosen country's code replaces the default, so 15123456789 becomes +4915123456789.
        assertEquals("+4915123456789", Preferences.USER_PHONE_DEFAULT.get());
    }

    @Test
    public void savedRegistrationSendsTheCodeToTheNumberAndTheConfirmationScreenTakesIt() {
        LoginActivity login = signInWithFacebook("fb-account-register", "Ike Register", "ike.reg@account.example");
        // Puts the registration screen in place directly; idle lets the fragment transaction run
        // before its views are looked up.
        login.loadFragment(RegisterPhoneNumberFragment.getInstance(new LoginEvent()), true, true);
        Device.idle();
        Device.type(login.findViewById(R.id.et_main_text), "2025550181");
        Device.type(login.findViewById(R.id.referral_code), "FRIEND7");
        Device.click(login.findViewById(R.id.bt_save_phone_number));

        assertTrue(confirmationShown(login));
        assertEquals("+12025550181", Preferences.USER_PHONE_DEFAULT.get());
        // The referral code typed with the number is stored as typed.
        assertEquals("FRIEND7", Preferences.USER_REFERRER.get());
        Device.type(login.findViewById(R.id.confirm_edit_text), SinchVerification.getLastSmsCode());
        Device.click(login.findViewById(R.id.bt_confirm_code));
        assertTrue(Preferences.FLAG_LOGGED_IN.getBoolean());
    }

    @Test
    public void countriesWithAnIInTheirCodeWorkOnATurkishDevice() {
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            LoginActivity login = signInWithFacebook("fb-account-tr", "Ilse Turk", "ilse.tr@account.example");
            Device.click(login.findViewById(R.id.sp_country));
            SelectCountryActivity select = Device.openNext();
            RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerview);
            Device.type(select.findViewById(R.id.et_search_bar), "Italy");
            assertEquals(1, list.getAdapter().getItemCount());
            layout(list);
            Device.click(list.getChildAt(0));
            Device.type(login.findViewById(R.id.et_main_text), "3123456789");
            Device.click(login.findViewById(R.id.bt_send_phone));
            // Italy's +39 prefix in front of the ten typed digits.
            assertEquals("+393123456789", Preferences.USER_PHONE_DEFAULT.get());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void mainScreenShowsTheUserSyncsAndRefreshesCredits() {
        // Leaves a stored, logged-in user with this number.
        Device.signUp("fb-account-j5", "Fay Main", "fay.j5@account.example", "+12025550158");
        String commUser = Preferences.COMM_USER.get();
        String commSecurity = Preferences.COMM_SECURITY.get();
        // a table this version's records need is missing until opening the app adjusts the database
        new SugarDb(Device.app()).getDB().execSQL("DROP TABLE " + NamingHelper.toSQLName(TalravikNumbers.class));

        Device.launch();
        // the messenger has read its login; the main screen's sync brings the user data back
        Preferences.COMM_USER.set(null);
        Preferences.COMM_SECURITY.set(null);
        // Launching goes through the loading screen to the main screen.
        assertTrue(Device.openNext() instanceof LoadingActivity);
        MainActivity main = Device.openNext();

        View header = main.findViewById(R.id.nav_header_user);
        assertEquals("Fay Main", Device.text(header.findViewById(R.id.tv_user_full_name)));
        // Only the digits are compared, so formatting in the header does not matter, and endsWith
        // ignores the country prefix.
        assertTrue(Device.text(header.findViewById(R.id.tv_phoneNumber)).replaceAll("\\D", "").endsWith("2025550158"));
        ImageView flag = (ImageView) header.findViewById(R.id.iv_flag);
        assertEquals(R.drawable.country_us, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The new user's starting balance.
        assertEquals("100", Device.text(header.findViewById(R.id.tv_user_credits)));
        // the user data sync on opening
        assertEquals(commUser, Preferences.COMM_USER.get());
        assertEquals(commSecurity, Preferences.COMM_SECURITY.get());
        // The row lands in the table dropped above, stored without the plus sign, so opening the
        // app must have recreated the table.
        assertEquals("12025550158", TalravikNumbers.listAll(TalravikNumbers.class).get(0).number);
        Account account = new Account("fay.j5@account.example", "com.talravik.app.account");
        // Automatic contact sync is on for the user's account with the provider named by the
        // string resource.
        assertTrue(ContentResolver.getSyncAutomatically(account, main.getString(R.string.contacts_content_provider)));

        // the server's balance changes; a credits refresh shows it everywhere
        Device.api("/api/credit/social-share", "{\"user_id\":\"" + Preferences.USER_ID.get() + "\",\"network\":\"facebook\"}");
        Device.post(new CreditsEvent());
        assertEquals("110", Device.text(header.findViewById(R.id.tv_user_credits)));
        LinearLayout homeHeader = (LinearLayout) main.getSupportActionBar().getCustomView();
        // The second child of the action bar's custom view holds the balance.
        assertEquals("110", ((TextView) homeHeader.getChildAt(1)).getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Device.signUp("fb-account-drawer", "Gus Drawer", "gus.drawer@account.example", "+12025550169");
        MainActivity main = Device.openMain();
        // Items and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] items = {R.id.nav_claim_number, R.id.nav_manage, R.id.nav_topup, R.id.nav_fyber, R.id.nav_share,
                R.id.nav_settings, R.id.nav_help};
        Class<?>[] screens = {SelectNumberActivity.class, ManageNumbersActivity.class, CarrierReloadActivity.class,
                OfferWallActivity.class, ShareToEarnCreditsActivity.class, SettingsActivity.class, HelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            Activity screen = Device.drawer(main, items[i]);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            // Each opened screen is closed before the next item, so every item is chosen from the
            // main screen.
            Device.close(screen);
        }
    }

    @Test
    public void logoutEndsTheSessionAndSigningInAgainSkipsTheConfirmation() {
        Device.signUp("fb-account-j9", "Hal Logout", "hal.j9@account.example", "+12025550170");
        String userId = Preferences.USER_ID.get();
        MainActivity main = Device.openMain();
        // The SIP service runs once the main screen is open, and logout must stop it along with
        // the messenger and lockscreen services.
        assertNotNull(Device.service(PortSipService.class));

        Activity login = Device.drawer(main, R.id.nav_logout);

        assertTrue(main.isFinishing());
        assertFalse(Preferences.FLAG_LOGGED_IN.getBoolean());
        assertNull(Preferences.USER_ID.get());
        assertEquals(0, AccountManager.get(Device.app()).getAccountsByType("com.talravik.app.account").length);
        assertNull(Device.service(PortSipService.class));
        assertNull(Device.service(XmppService.class));
        assertNull(Device.service(LockscreenService.class));
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btn_facebook_login).isShown());

        Device.close(login);
        Activity again = Device.launch();
        assertTrue(again instanceof LoginActivity);
        assertFalse(again.isFinishing());
        // With nobody logged in, a launch shows the login page with its tour pager.
        assertTrue(again.findViewById(R.id.vp_tour_talravik).isShown());

        // signing in again: the server knows the confirmed user, so no confirmation is asked
        Device.click(again.findViewById(R.id.btn_facebook_login));
        // A single click logs the user back in with the same user id and number as before.
        assertTrue(Preferences.FLAG_LOGGED_IN.getBoolean());
        assertEquals(userId, Preferences.USER_ID.get());
        assertEquals("+12025550170", Preferences.USER_PHONE_DEFAULT.get());
        assertTrue(Device.openNext() instanceof LoadingActivity);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The LoginEvent statuses posted from now on, and whether progress showed at status 1. */
    public static final class LoginSteps {
        /**
         * Filled in the order the bus delivers the events.
         */
        final List<Integer> statuses = new ArrayList<>();
        boolean progressAtStart;

        /**
         * Otto calls this for each LoginEvent posted while the object is registered.
         */
        @Subscribe
        public void record(LoginEvent event) {
            statuses.add(event.getStatus());
            if (event.getStatus() == 1) {
                // Checked only at status 1: the latest dialog must be a showing progress dialog,
                // and later events leave the flag as it was.
                Dialog dialog = ShadowDialog.getLatestDialog();
                progressAtStart = dialog instanceof ProgressDialog && dialog.isShowing();
            }
        }
    }

    private static LoginSteps watchLogin() {
        // A fresh recorder per call; statuses posted before registration are not seen.
        LoginSteps steps = new LoginSteps();
        TalraVikApp.bus().register(steps);
        return steps;
    }

    /** A new user signs in with Facebook from the login page and gets to the confirmation screen. */
    private static LoginActivity signInWithFacebook(String facebookId, String name, String email) {
        // The token is derived from the id, and every user made this way is male with a fixed
        // birthday; no status recorder is attached.
        FacebookSdk.setSignInProfile(facebookId, "token-" + facebookId, name, email, "male", "03/04/1990");
        LoginActivity login = (LoginActivity) Device.launch();
        Device.click(login.findViewById(R.id.btn_facebook_login));
        return login;
    }

    private static boolean confirmationShown(AppCompatActivity activity) {
        // Looks at the fragment now in the login container, not at whether one was ever added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment_container)
                instanceof ConfirmPhoneNumberFragment;
    }

    private static void layout(View view) {
        // Exact 480 by 800 specs give the list a size, so it lays out rows as child views and
        // getChildAt(0) has one to return.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
