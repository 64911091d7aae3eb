/*
 * Parses, validates, formats and stores the user's phone number with libphonenumber, working out
 * the country from the number's own leading digits. A static table maps numeric calling prefixes
 * to ISO codes and is filled once from a string-array resource when the app context exists at
 * class load; extractCountry reads it. getPhone and setDefaultPhoneNumber split a full "+prefix"
 * number into country and national parts and save them to preferences, which getDefaultCountry and
 * getValidNumber later read back. format and formatNational return an empty string unless the
 * number is valid for its prefix country or the stored default country.
 */
package com.talravik.app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Country;
import com.talravik.app.preferences.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneUtils {

    /**
     * Used by getDefaultCountry when neither the stored ISO code nor the stored full number yields
     * a country.
     */
    private static final String FALLBACK_COUNTRY_CODE = "US";

    private static final String INVALID_NUMBER = "";

    public static boolean isValidNumber(String number){
        // Only compares against the empty sentinel, so any non-empty string, even one with no
        // digits, counts as valid here.
        return !number.equals(INVALID_NUMBER);
    }

    public static String onlyNumbers(String phoneNumber){
        // Drops every non-digit and passes null through; for example "+1 (555) 010" becomes
        // "1555010".
        return phoneNumber == null ? null : phoneNumber.replaceAll("\\D+","");
    }

    public static Country getDefaultCountry(Context context){
        String isoCountry = Preferences.USER_PHONE_DEFAULT_COUNTRY_ISO.get();

        // When no ISO code is stored, derive it from the stored full number and save the result,
        // which may be null if no prefix matches.
        if(isoCountry == null || "".equals(isoCountry)){
            isoCountry = extractCountry(Preferences.USER_PHONE_DEFAULT.get());
            Preferences.USER_PHONE_DEFAULT_COUNTRY_ISO.set(isoCountry);
        }

        if(isoCountry == null){
            isoCountry = FALLBACK_COUNTRY_CODE;
        }

        return new Country(context, isoCountry.toLowerCase());
    }

    public static PhoneNumber getDevicePhoneNumber(Context context) {
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tMgr.getSimCountryIso();
        String phoneNumber = tMgr.getLine1Number();

        // The prefix comes from the SIM's ISO code through an integer resource; with no matching
        // resource the method returns null rather than a number without a prefix.
        Integer countryPrefix = getCountryPrefix(context, countryCode);

        if(countryPrefix != null){
            return new PhoneNumber(countryPrefix, phoneNumber);
        }

        return null;
    }

    public static void setDefaultPhoneNumber(PhoneNumber number){
        if(number != null) {
            setDefaultPhoneNumber(number.getFullNumber());
        }
    }

    /**
     * The number is parsed before anything is stored, so the four preferences always come from
     * one parse. Unparseable input leaves them all unchanged.
     */
    public static void setDefaultPhoneNumber(String number){
        PhoneNumber phoneNumber = getPhone(number);

        if(phoneNumber != null) {
            Preferences.USER_PHONE_DEFAULT.set(phoneNumber.getFullNumber());
            Preferences.USER_PHONE_DEFAULT_NUMBER.set(phoneNumber.getNumber());
            Preferences.USER_PHONE_DEFAULT_COUNTRY_PREFIX.set("" + phoneNumber.getCountry());
            // The ISO code is looked up again from the full number's prefix, not taken from the
            // parse result.
            Preferences.USER_PHONE_DEFAULT_COUNTRY_ISO.set(extractCountry(phoneNumber.getFullNumber()));
        }
    }

    public static PhoneNumber getPhone(String number) {
        PhoneNumber result = null;
        try {
            // the number must start with its country prefix
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // The region passed is the one matching the number's own prefix; if none matches,
            // extractCountry returns null, toUpperCase throws, and the catch turns that into a
            // null result like any parse failure.
            Phonenumber.PhoneNumber phone = phoneUtil.parse(number, extractCountry(number).toUpperCase(Locale.ENGLISH));

            result = new PhoneNumber(phone.getCountryCode(), phone.getNationalNumber() + "");
        } catch (Exception ex) {
            // empty
        }
        return result;
    }

    /**
     * Maps calling prefix to ISO code; filled by the static block below and stays null when no app
     * context exists at class load.
     */
    private static Map<Integer, String> countryByPrefix = null;

    static {
        if(TalraVikApp.context() != null){
            countryByPrefix = new HashMap<>();
            String[] countryPrefixes = TalraVikApp.context().getResources().getStringArray(R.array.countryCodes);

            for(String s : countryPrefixes){
                // Each entry holds the ISO code, a pipe, then the numeric prefix, so "xx|44"
                // stores key 44 with value "xx"; a later entry with the same prefix overwrites an
                // earlier one.
                String[] countryInfo = s.split("\\|");
                countryByPrefix.put(Integer.parseInt(countryInfo[1]), countryInfo[0]);
            }
        }
    }

    public static String extractCountry(String number){
        if(number == null || number.length() <= 1){//expects a string in the format +[prefix][number]
            return null;
        }

        String searchPrefix = PhoneUtils.onlyNumbers(number);
        searchPrefix = searchPrefix.substring(0, Math.min(6, searchPrefix.length()));//we search for prefixes from length 1 to 6
        String country = null;

        // Longest match wins: digits "442071..." try 442071, 44207, 4420, 442, then 44, stopping
        // at the first key present; if nothing matches down to one digit, the result is null.
        while(searchPrefix.length() > 0){
            country = countryByPrefix.get(Integer.parseInt(searchPrefix));

            if(country != null){
                break;
            }

            searchPrefix = searchPrefix.substring(0, searchPrefix.length() - 1);
        }

        return country;
    }


    public static Integer getCountryPrefix(Context context, String countryCode){
        int idCountryRes;
        Integer prefix = null;
        // The resource name is built from the raw ISO code, so "us" looks up the integer resource
        // country_code_us; getIdentifier returns 0 when no such resource exists.
        idCountryRes = context.getResources().getIdentifier("country_code_" + countryCode, "integer", context.getPackageName());

        if(idCountryRes == 0){
            Log.d(PhoneUtils.class.getSimpleName(), " prefix not found for " + countryCode);
        }
        else{
            prefix = context.getResources().getInteger(idCountryRes);
        }

        return prefix;
    }

    public static String format(Context context, String number){
        Phonenumber.PhoneNumber numberData = getValidNumber(context, number);
        return formatNumber(number, numberData, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public static String formatNational(Context context, String number){
        Phonenumber.PhoneNumber numberData = getValidNumber(context, number);
        return formatNumber(number, numberData, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    private static String formatNumber(String number, Phonenumber.PhoneNumber numberData, PhoneNumberUtil.PhoneNumberFormat format){
        if (numberData == null || number == null || number.length() < 1) {
            return "";
        }
        else {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            return phoneNumberUtil.format(numberData, format);
        }
    }

    private static Phonenumber.PhoneNumber getValidNumber(Context context, String number){
        Phonenumber.PhoneNumber numberData = null;

        if(number != null){
            // Candidates in order are the country of the number's own prefix, then the stored
            // default ISO code; a null candidate gives no parse and is skipped.
            String prefixCountry = extractCountry(number);
            String deviceCountry = Preferences.USER_PHONE_DEFAULT_COUNTRY_ISO.get();
            List<String> countries = new ArrayList<>();
            countries.add(prefixCountry);
            countries.add(deviceCountry);

            for(String countryCode : countries){
                numberData = parseNumber(number, countryCode);

                if (isValidNumber(numberData)) {
                    break;
                }

                // Reset so an invalid parse from the last candidate is not returned; callers only
                // see a valid number or null.
                numberData = null;
            }
        }
        return  numberData;
    }


    private static boolean isValidNumber(Phonenumber.PhoneNumber number){
        return number != null && PhoneNumberUtil.getInstance().isValidNumber(number);
    }

    private static Phonenumber.PhoneNumber parseNumber(String number, String isoCode){
        Phonenumber.PhoneNumber numberData = null;

        if(isoCode != null){
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                numberData = phoneNumberUtil.parse(number, isoCode.toUpperCase(Locale.ENGLISH));
            }catch(NumberParseException e){
                Log.e("PhoneUtils.talravik", "error parsing number " + number + " " + e.getMessage());
            }
        }

        return numberData;
    }

    public static class PhoneNumber{
        private Integer country;
        private String number;
        private String type;

        public PhoneNumber(Integer country, String number) {
            this.country = country;
            this.number = number;
        }

        public PhoneNumber(String number, String type) {
            this.number = number;
            this.type = type;
        }

        public Integer getCountry() {
            return country;
        }

        public String getNumber() {
            return number;
        }

        public String getFullNumber() {
            // Joins plus sign, prefix and national digits: country 44 with "2071234567" gives
            // "+442071234567".
            return "+" + country + number;
        }

        public String getType() {
            return type;
        }
    }



}
