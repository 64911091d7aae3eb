/*
 * Number search by country and pattern. It starts pending, optional features are chained on with
 * addFeature, and the matching numbers are attached later through setNumberList.
 */
package com.talravik.app.events;

import android.content.Context;
import android.text.TextUtils;

import com.talravik.app.db.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class BuyNumberSearchEvent extends ApiEvent {

	public static String SMS_FEATURE = "SMS";
	public static String VOICE_FEATURE = "VOICE";

	private String country;
	private String pattern;
	private List<PhoneNumber> numberList;
	private List<String> featuresList;

	public BuyNumberSearchEvent(Context context, String country, String pattern) {
		this.context = context;
		this.country = country;
		this.pattern = pattern;
		this.status = PENDING;
		this.featuresList = new ArrayList<>();
	}

	public String getCountry() {
		return country;
	}

	public String getPattern() {
		return pattern;
	}

	/**
	 * Null until setNumberList is called.
	 */
	public List<PhoneNumber> getNumberList() {
		return numberList;
	}

	public void setNumberList(List<PhoneNumber> list) {
		this.numberList = list;
	}

	public BuyNumberSearchEvent addFeature(String feature) {
		this.featuresList.add(feature);
		return this;
	}

	/**
	 * Joins features in insertion order with bare commas and keeps duplicates. For example,
	 * addFeature(SMS_FEATURE).addFeature(VOICE_FEATURE) gives "SMS,VOICE", and no features give an
	 * empty string.
	 */
	public String getFeatureString() {
		return TextUtils.join(",", featuresList.toArray());
	}

}
