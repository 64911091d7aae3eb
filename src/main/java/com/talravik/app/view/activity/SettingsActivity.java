/*
 * Builds the settings screen from three sources: the account fragment, a language list made from
 * the device locale plus a string array, and the notifications preference. Choosing a language
 * posts a ChangeLanguageEvent and keeps it in languageRequest. When that same event comes back
 * successful, onLanguageChanged clears it and recreates the activity, so all its texts load again.
 */
package com.talravik.app.view.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.squareup.otto.Subscribe;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.LanguageLocale;
import com.talravik.app.events.ChangeLanguageEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.adaptor.LanguageRecyclerViewAdaptor;
import com.talravik.app.view.fragment.AccountSettingsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's settings: profile, account (e-mail, password), language, lockscreen mode and
 * notifications.
 */
public class SettingsActivity extends BaseActivity {

    private LanguageRecyclerViewAdaptor languageAdaptor;

    /**
     * The language change asked for and not yet applied.
     */
    private ChangeLanguageEvent languageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_title);

        findViewById(R.id.tv_settings_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ProfileActivity.class));
            }
        });

        // After a recreation, including the one a language change causes, the fragment manager
        // restores the account fragment, so a new one is placed only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_settings_account, new AccountSettingsFragment())
                    .commit();
        }

        setUpLanguages();

        SwitchCompat notifications = (SwitchCompat) findViewById(R.id.sw_settings_notifications);
        // The saved value is set before the listener is attached, so this first setChecked does
        // not write the preference back.
        notifications.setChecked(Preferences.REMOTE_NOTIFICATIONS.getBoolean());
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.REMOTE_NOTIFICATIONS.setBoolean(isChecked);
            }
        });
    }

    private void setUpLanguages() {
        List<LanguageLocale> languages = new ArrayList<>();
        // The device's own language, as the system has it, comes first.
        Locale deviceLocale = Resources.getSystem().getConfiguration().locale;
        // Resources.getSystem() gives the system's configuration rather than this app's, so this
        // entry keeps the device's locale even after the app's language has been changed.
        LanguageLocale deviceLanguage = new LanguageLocale(getString(R.string.language_device),
                deviceLocale.getLanguage(), deviceLocale.getCountry());
        languages.add(deviceLanguage);
        // Entries are "name|language|country".
        for (String entry : getResources().getStringArray(R.array.settings_languages)) {
            // The pipe is escaped because split takes a regex. For example, "Deutsch|de|DE" gives
            // name Deutsch, language de and country DE. An entry with fewer than three parts
            // throws on the next line.
            String[] parts = entry.split("\\|");
            languages.add(new LanguageLocale(parts[0], parts[1], parts[2]));
        }

        LanguageLocale current = new LanguageLocale(Preferences.REMOTE_LANGUAGE.get(),
                Preferences.REMOTE_LANGUAGE_ISO.get(), Preferences.REMOTE_LANGUAGE_COUNTRY.get());
        // If the stored language fails LanguageLocale.isValid, the device entry is shown as the
        // current choice.
        if (!LanguageLocale.isValid(current)) {
            current = deviceLanguage;
        }

        languageAdaptor = new LanguageRecyclerViewAdaptor(this, languages, current);
        RecyclerView languageList = (RecyclerView) findViewById(R.id.rv_settings_languages);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list does not take scroll gestures apart from the
        // rest of the screen.
        languageList.setNestedScrollingEnabled(false);
        languageList.setAdapter(languageAdaptor);

        findViewById(R.id.btn_settings_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The posted event object itself is kept, because its reply is matched by identity
                // and not by content. A second click replaces it, so only the latest request can
                // lead to a rebuild.
                languageRequest = new ChangeLanguageEvent(SettingsActivity.this, languageAdaptor.getSelectedLocale());
                TalraVikApp.bus().post(languageRequest);
            }
        });
    }

    /**
     * Once the language asked for here is applied, the screen is built again in it.
     */
    @Subscribe
    public void onLanguageChanged(ChangeLanguageEvent event) {
        // Matching by identity with languageRequest ignores language changes asked for anywhere
        // else. An unsuccessful reply is ignored and leaves languageRequest as it is.
        if (event == languageRequest && event.isSuccessful()) {
            languageRequest = null;
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
