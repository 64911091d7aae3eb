/*
 * Holds a country's code, name, flag id and dialing prefix, resolved once in the constructor
 * through CountryUtil and PhoneUtils. The prefix can be rendered with or without a plus sign, and
 * countries sort by name.
 */
package com.talravik.app.db;

import android.content.Context;

import com.talravik.app.util.CountryUtil;
import com.talravik.app.util.PhoneUtils;

public class Country implements Comparable<Country> {

    private String code;
    private String name;
    private Integer prefix;
    private Integer flagId;

    public Country(Context context, String countryCode) {
        this.code = countryCode;
        this.name = CountryUtil.getCountryName(context, countryCode);
        this.flagId = CountryUtil.getCountryFlagID(context, countryCode);
        this.prefix = PhoneUtils.getCountryPrefix(context, countryCode);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public Integer getPrefix() {
        return prefix;
    }


    public Integer getFlagId() {
        return flagId;
    }

    public String getFormattedPrefix() {
        // A prefix of 44 becomes +44, and a null prefix renders as the text missing.
        return prefix != null ? "+" + prefix : "missing";
    }

    public String getUnformattedPrefix() {
        // A null prefix gives an empty string here.
        return prefix != null ? String.valueOf(prefix) : "";
    }

    @Override
    public int compareTo(Country anotherCountry) {
        // Orders by name, and a null name on this side throws.
        return name.compareTo(anotherCountry.getName());
    }
}
