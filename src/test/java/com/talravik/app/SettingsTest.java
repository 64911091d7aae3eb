package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.HelpActivity;
import com.talravik.app.view.activity.LoginActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.ProfileActivity;
import com.talravik.app.view.activity.SettingsActivity;
import com.talravik.app.view.activity.TOSActivity;
import com.talravik.app.view.fragment.RegisterPhoneNumberFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void profileFromSettingsShowsTheStoredProfileAndSavesTheChanges() {
        MainActivity main = openMain("set-profile", "Ada Profile", "+13125550161");
        SettingsActivity settings = fromDrawer(main, R.id.nav_settings);
        settings.findViewById(R.id.tv_settings_profile).performClick();
        ProfileActivity profile = Device.openNext();

        EditText name = (EditText) profile.findViewById(R.id.et_name);
        TextView birthday = (TextView) profile.findViewById(R.id.et_birthday);
        Spinner gender = (Spinner) profile.findViewById(R.id.et_gender);
        assertEquals("Ada Profile", name.getText().toString());
        assertEquals(DateFormat.getDateFormat(profile).format(new GregorianCalendar(1985, Calendar.DECEMBER, 10).getTime()),
                birthday.getText().toString());
        assertEquals("female", gender.getSelectedItem());

        birthday.performClick();
        Device.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, Calendar.MAY, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        name.setText("Ada Lovelace");
        gender.setSelection(0);
        profile.findViewById(R.id.btn_save_profile).performClick();
        Device.idle();

        assertTrue(shows(profile, profile.getString(R.string.profile_change_success_msg)));
        assertEquals("Ada Lovelace", Preferences.USER_NAME.get());
        assertEquals("1990-05-17", Preferences.USER_BIRTHDAY.get());
        assertEquals("male", Preferences.USER_GENDER.get());
        JsonObject server = serverAccount("set-profile");
        assertEquals("Ada Lovelace", server.get("first_name").getAsString());
        assertEquals("1990-05-17", server.get("date_of_birth").getAsString());
        assertEquals("male", server.get("gender").getAsString());
    }

    @Test
    public void accountButtonsOpenTheEmailDialogAndTheNewEmailReachesProfileAndServer() {
        MainActivity main = openMain("set-email", "Ada Email", "+13125550162");
        SettingsActivity settings = fromDrawer(main, R.id.nav_settings);

        settings.findViewById(R.id.btn_password).performClick();
        Device.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("set-email@example.com", ((EditText) dialog.findViewById(R.id.et_email)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();

        settings.findViewById(R.id.btn_email).performClick();
        Device.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("ada.renamed@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertTrue(shows(settings, settings.getString(R.string.profile_change_success_msg)));
        assertEquals("ada.renamed@example.com", Preferences.USER_EMAIL.get());
        assertEquals("Ada Email", Preferences.USER_NAME.get());
        JsonObject server = serverAccount("set-email");
        assertEquals("ada.renamed@example.com", server.get("email").getAsString());
        assertEquals("Ada Email", server.get("first_name").getAsString());
        assertEquals("1985-12-10", server.get("date_of_birth").getAsString());
    }

    @Test
    public void refusedUpdateShowsTheErrorNoticeAndKeepsTheProfile() {
        api("/api/auth/signup", "{\"fb_user_id\":\"fb-set-other\",\"email\":\"taken@example.com\"}");
        MainActivity main = openMain("set-refused", "Ada Refused", "+13125550163");
        SettingsActivity settings = fromDrawer(main, R.id.nav_settings);
        settings.findViewById(R.id.btn_email).performClick();
        Device.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("taken@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();

        assertTrue(shows(settings, settings.getString(R.string.profile_change_error_msg)));
        assertEquals("set-refused@example.com", Preferences.USER_EMAIL.get());
        assertEquals("set-refused@example.com", serverAccount("set-refused").get("email").getAsString());
    }

    @Test
    public void chosenLanguageShowsOnTheScreensAndIsAppliedAgainWhenTheAppStarts() {
        MainActivity main = openMain("set-language", "Ada Language", "+13125550164");
        SettingsActivity settings = fromDrawer(main, R.id.nav_settings);
        RecyclerView languages = (RecyclerView) settings.findViewById(R.id.rv_settings_languages);
        languages.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.idle();
        settings.findViewById(R.id.btn_settings_language).performClick();
        Device.idle();

        assertEquals("es", Preferences.REMOTE_LANGUAGE_ISO.get());
        assertEquals("ES", Preferences.REMOTE_LANGUAGE_COUNTRY.get());
        assertTrue(settings.isDestroyed());
        SettingsActivity again = fromDrawer(main, R.id.nav_settings);
        assertEquals("Ajustes", again.getSupportActionBar().getTitle().toString());
        HelpActivity help = fromDrawer(main, R.id.nav_help);
        assertEquals("Ayuda", help.getSupportActionBar().getTitle().toString());

        // The next start of the app begins in the device's language.
        Resources res = Device.app().getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = Resources.getSystem().getConfiguration().locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        assertEquals("Settings", Device.app().getString(R.string.settings_title));
        ((TalraVikApp) Device.app()).onCreate();
        assertEquals("Ajustes", Device.app().getString(R.string.settings_title));
    }

    @Test
    public void helpOpensFromTheDrawerAndTheVariablesStayHiddenFromOtherUsers() {
        MainActivity main = openMain("set-help", "Ada Help", "+13125550165");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.performLongClick();
        toolbar.performLongClick();
        Device.idle();
        assertNull(main.findViewById(R.id.lv_variables));
        HelpActivity help = fromDrawer(main, R.id.nav_help);
        assertTrue(shows(help, help.getString(R.string.help_text)));
    }

    @Test
    public void termsOpenFromThePhoneRegistrationLink() {
        LoginActivity login = (LoginActivity) Device.launch();
        login.loadFragment(RegisterPhoneNumberFragment.getInstance(new LoginEvent()), true, true);
        Device.idle();
        login.findViewById(R.id.tos_link).performClick();
        TOSActivity terms = Device.openNext();
        assertTrue(shows(terms, terms.getString(R.string.tos_text)));
    }

    @Test
    public void variablesScreenOpensForAQaTesterAfterTwoLongPressesAndShowsTheStoredVariables() {
        MainActivity main = openMain("qatester-vars", "Ada Qa", "+13125550166");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.performLongClick();
        Device.idle();
        assertNull(main.findViewById(R.id.lv_variables));
        toolbar.performLongClick();
        Device.idle();
        assertNotNull(main.findViewById(R.id.lv_variables));
        assertTrue(shows(main, "USER_FACEBOOK_ID"));
        assertTrue(shows(main, "fb-qatester-vars"));
        assertTrue(shows(main, Preferences.USER_ID.get()));
    }

    private static MainActivity openMain(String key, String name, String phone) {
        Device.signUp("fb-" + key, name, key + "@example.com", phone);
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

    private static <T extends Activity> T fromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Device.openNext();
    }

    /**
     * Whether a text shows anywhere on the activity's window.
     */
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

    /**
     * The account as the server holds it (sign-up with a known Facebook id answers with it).
     */
    private static JsonObject serverAccount(String key) {
        return api("/api/auth/signup", "{\"fb_user_id\":\"fb-" + key + "\"}").getAsJsonObject("result");
    }

    private static JsonObject api(String path, String body) {
        try {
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
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
