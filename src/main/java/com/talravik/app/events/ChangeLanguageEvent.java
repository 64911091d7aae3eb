package com.talravik.app.events;

import android.content.Context;

import com.talravik.app.db.LanguageLocale;

/**
 * Asks for the app's language to change to the chosen one. Starts PENDING; the broker applies and
 * stores the language, then posts the same event again as successful.
 */
public class ChangeLanguageEvent extends ApiEvent {

	private final String name;
	private final String language;
	private final String country;

	public ChangeLanguageEvent(Context context, LanguageLocale languageLocale) {
		this.context = context;
		this.status = PENDING;
		this.name = languageLocale.getLanguageName();
		this.language = languageLocale.getLanguage();
		this.country = languageLocale.getCountry();
	}

	public String getName() {
		return name;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}
}
