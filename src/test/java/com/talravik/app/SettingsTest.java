/*
 * Robolectric tests for the settings, profile, help, terms and hidden variables screens. Each test
 * signs up a user through the Device helper, opens screens from the main screen's drawer or with
 * clicks, and checks both the app's stored Preferences and the server's copy of the account.
 * serverAccount reads the server copy by signing up again with the same Facebook id, which returns
 * the existing account. The language test also resets the app's locale and calls onCreate again,
 * to check that the chosen language is applied once more on start.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void profileFromSettingsShowsTheStoredProfileAndSavesTheChanges() {
        // The birthday and gender checked below are not passed here, so they come from what
        // Device.signUp stores.
        Device.signUp("fb-set-profile", "Ada Profile", "set-profile@example.com", "+13125550161");
        MainActivity main = Device.openMain();
        SettingsActivity settings = Device.drawer(main, R.id.nav_settings);
        settings.findViewById(R.id.tv_settings_profile).performClick();
        ProfileActivity profile = Device.openNext();

        EditText name = (EditText) profile.findViewById(R.id.et_name);
        TextView birthday = (TextView) profile.findViewById(R.id.et_birthday);
        Spinner gender = (Spinner) profile.findViewById(R.id.et_gender);
        assertEquals("Ada Profile", name.getText().toString());
        // The expected text uses the device's own date format, so the test holds in any locale;
        // Calendar months start at 0, so DECEMBER is 11.
        assertEquals(DateFormat.getDateFormat(profile).format(new GregorianCalendar(1985, Calendar.DECEMBER, 10).getTime()),
                birthday.getText().toString());
        assertEquals("female", gender.getSelectedItem());

        Device.click(birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MAY is 4, but the stored value must read 05, so the app adds 1 when it formats
        // the month.
        picker.updateDate(1990, Calendar.MAY, 17);
        Device.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        name.setText("Ada Lovelace");
        // Position 0 of the spinner is the gender stored as "male" in the checks below.
        gender.setSelection(0);
        Device.click(profile.findViewById(R.id.btn_save_profile));

        assertTrue(Device.texts(profile).contains(profile.getString(R.string.profile_change_success_msg)));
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
        Device.signUp("fb-set-email", "Ada Email", "set-email@example.com", "+13125550162");
        MainActivity main = Device.openMain();
        SettingsActivity settings = Device.drawer(main, R.id.nav_settings);

        // The password button must open the dialog prefilled with the current e-mail; the negative
        // button closes it without saving.
        Device.click(settings.findViewById(R.id.btn_password));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("set-email@example.com", ((EditText) dialog.findViewById(R.id.et_email)).getText().toString());
        Device.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        Device.click(settings.findViewById(R.id.btn_email));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("ada.renamed@example.com");
        Device.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(Device.texts(settings).contains(settings.getString(R.string.profile_change_success_msg)));
        assertEquals("ada.renamed@example.com", Preferences.USER_EMAIL.get());
        // Only the e-mail changes: the name and the server's birthday must keep their signed-up
        // values, which shows the update leaves fields it was not given alone.
        assertEquals("Ada Email", Preferences.USER_NAME.get());
        JsonObject server = serverAccount("set-email");
        assertEquals("ada.renamed@example.com", server.get("email").getAsString());
        assertEquals("Ada Email", server.get("first_name").getAsString());
        assertEquals("1985-12-10", server.get("date_of_birth").getAsString());
    }

    @Test
    public void refusedUpdateShowsTheErrorNoticeAndKeepsTheProfile() {
        // A second account takes the e-mail first, so the update below is refused because two
        // accounts may not share one address.
        Device.api("/api/auth/signup", "{\"fb_user_id\":\"fb-set-other\",\"email\":\"taken@example.com\"}");
        MainActivity main = Device.mainScreen("set-refused", "+13125550163");
        SettingsActivity settings = Device.drawer(main, R.id.nav_settings);
        Device.click(settings.findViewById(R.id.btn_email));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText("taken@example.com");
        Device.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(Device.texts(settings).contains(settings.getString(R.string.profile_change_error_msg)));
        // Both the local and the server copy must keep the old e-mail after the refusal.
        assertEquals("set-refused@example.com", Preferences.USER_EMAIL.get());
        assertEquals("set-refused@example.com", serverAccount("set-refused").get("email").getAsString());
    }

    @Test
    public void chosenLanguageShowsOnTheScreensAndIsAppliedAgainWhenTheAppStarts() {
        MainActivity main = Device.mainScreen("set-language", "+13125550164");
        SettingsActivity settings = Device.drawer(main, R.id.nav_settings);
        RecyclerView languages = (RecyclerView) settings.findViewById(R.id.rv_settings_languages);
        // Position 2 of the list is the language that must be stored as es and ES.
        Device.click(languages.findViewHolderForAdapterPosition(2).itemView);
        Device.click(settings.findViewById(R.id.btn_settings_language));

        assertEquals("es", Preferences.REMOTE_LANGUAGE_ISO.get());
        assertEquals("ES", Preferences.REMOTE_LANGUAGE_COUNTRY.get());
        // Applying the language closes the settings screen, so a new one is opened from the drawer
        // to check the title.
        assertTrue(settings.isDestroyed());
        SettingsActivity again = Device.drawer(main, R.id.nav_settings);
        assertEquals("Ajustes", again.getSupportActionBar().getTitle().toString());
        HelpActivity help = Device.drawer(main, R.id.nav_help);
        assertEquals("Ayuda", help.getSupportActionBar().getTitle().toString());

        // The next start of the app begins in the device's language.
        Resources res = Device.app().getResources();
        Configuration conf = res.getConfiguration();
        // Puts back the system locale on the app's resources to act as a fresh start; the English
        // title at the next check proves the reset took effect.
        conf.locale = Resources.getSystem().getConfiguration().locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        assertEquals("Settings", Device.app().getString(R.string.settings_title));
        ((TalraVikApp) Device.app()).onCreate();
        // onCreate must apply the stored language again, turning the title back into Spanish.
        assertEquals("Ajustes", Device.app().getString(R.string.settings_title));
    }

    @Test
    public void helpOpensFromTheDrawerAndTheVariablesStayHiddenFromOtherUsers() {
        MainActivity main = Device.mainScreen("set-help", "+13125550165");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.performLongClick();
        toolbar.performLongClick();
        Device.idle();
        // Two long presses by this user must not open the variables list; the qatester test shows
        // the same presses do open it for that user.
        assertNull(main.findViewById(R.id.lv_variables));
        HelpActivity help = Device.drawer(main, R.id.nav_help);
        assertTrue(Device.texts(help).contains(help.getString(R.string.help_text)));
    }

    @Test
    public void termsOpenFromThePhoneRegistrationLink() {
        LoginActivity login = (LoginActivity) Device.launch();
        // Loads the phone registration fragment straight into the login screen, skipping the steps
        // that lead to it.
        login.loadFragment(RegisterPhoneNumberFragment.getInstance(new LoginEvent()), true, true);
        Device.idle();
        login.findViewById(R.id.tos_link).performClick();
        TOSActivity terms = Device.openNext();
        assertTrue(Device.texts(terms).contains(terms.getString(R.string.tos_text)));
    }

    @Test
    public void variablesScreenOpensForAQaTesterAfterTwoLongPressesAndShowsTheStoredVariables() {
        MainActivity main = Device.mainScreen("qatester-vars", "+13125550166");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.performLongClick();
        Device.idle();
        // One long press is not enough; the list appears only after the second.
        assertNull(main.findViewById(R.id.lv_variables));
        toolbar.performLongClick();
        Device.idle();
        assertNotNull(main.findViewById(R.id.lv_variables));
        assertTrue(Device.texts(main).contains("USER_FACEBOOK_ID"));
        // The list shows both a variable name and its stored value, the Facebook id made from this
        // test's key.
        assertTrue(Device.texts(main).contains("fb-qatester-vars"));
        assertTrue(Device.texts(main).contains(Preferences.USER_ID.get()));
    }

    /**
     * The account as the server holds it (sign-up with a known Facebook id answers with it).
     */
    private static JsonObject serverAccount(String key) {
        // Works only because sign-up answers with the existing account when the Facebook id is
        // known; the "fb-" prefix matches the ids the tests sign up with.
        return Device.api("/api/auth/signup", "{\"fb_user_id\":\"fb-" + key + "\"}").getAsJsonObject("result");
    }
}
