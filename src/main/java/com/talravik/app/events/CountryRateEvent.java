/*
 * Rates for a country prefix, built in one of two forms. The context-and-prefix constructor makes
 * a pending request. The three-string constructor makes a successful reply holding landline, SMS
 * and call credits. Each form leaves the other form's fields null.
 */
package com.talravik.app.events;

import android.content.Context;

public class CountryRateEvent extends ApiEvent {

	private String landline_credits;
	private String sms_credits;
	private String call_credits;
	private String countryPrefix;

	public CountryRateEvent(String landline_credits, String sms_credits, String call_credits) {
		this.landline_credits = landline_credits;
		this.sms_credits = sms_credits;
		this.call_credits = call_credits;
		setStatus(SUCCESS);
	}

	public CountryRateEvent(Context context, String countryPrefix) {
		this.context = context;
		this.countryPrefix = countryPrefix;
		setStatus(PENDING);
	}

	public String getLandlineRate() {
		return landline_credits;
	}

	public String getSmsRate() {
		return sms_credits;
	}

	public String getCallRate() {
		return call_credits;
	}

	public String getCountryPrefix() {
		return countryPrefix;
	}
}
