/*
 * Stand-in for the Sinch verification SDK's number helper, not Sinch itself. The check is real: it
 * asks libphonenumber whether the number can be a phone number (length and country code) when
 * dialled from the given country.
 */
package com.sinch.verification;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberUtils {

    private PhoneNumberUtils() {
    }

    /**
     * number in international form ("+" and the country code) or national form for countryIso;
     * countryIso may be null when the number is international.
     */
    public static boolean isPossibleNumber(String number, String countryIso) {
        if (number == null) {
            return false;
        }
        String region = countryIso == null ? null : countryIso.toUpperCase(Locale.US);
        return PhoneNumberUtil.getInstance().isPossibleNumber(number, region);
    }
}
