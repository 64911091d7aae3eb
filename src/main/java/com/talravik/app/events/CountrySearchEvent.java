package com.talravik.app.events;

import android.content.Context;

import com.talravik.app.db.Country;

/**
 * Country pick tied to a request code. The context constructor makes a pending request with no
 * country, while the country constructor carries the chosen country.
 */
public class CountrySearchEvent extends ApiEvent {

	private Country country;
	private int requestCode;

	public CountrySearchEvent(Context context, int requestCode) {
		this.context = context;
		this.status = PENDING;
		this.requestCode = requestCode;
	}

	/**
	 * Status is left at its default 0, which equals PENDING, so isPending is true for this form as
	 * well.
	 */
	public CountrySearchEvent(Country country, int requestCode) {
		this.country = country;
		this.requestCode = requestCode;
	}

	public Country getCountry() {
		return country;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
