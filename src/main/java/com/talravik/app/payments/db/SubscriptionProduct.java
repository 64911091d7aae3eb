package com.talravik.app.payments.db;

import com.google.gson.annotations.SerializedName;

/**
 * A phone number of the app for one country. The JSON adds country_code (ISO) and features
 * ("SMS,VOICE"); the number bought is set once the user has chosen it, without its country code.
 */
public class SubscriptionProduct extends Product {

    @SerializedName("country_code")
    private String countryCode;
    private String features;
    private String phoneNumber;

    public String getCountryCode() {
        return countryCode;
    }

    public String getFeatures() {
        return features;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
