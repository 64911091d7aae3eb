/*
 * Builds and searches lists of Country entries, and finds each country's flag drawable and name
 * string in resources by naming pattern. getCountryList walks every ISO country code from Locale
 * and keeps the entries that have a non-empty name and a non-null prefix. It then sorts them by
 * Country's natural ordering, and getFilteredList narrows such a list by a search string. The
 * methods that take a Context throw IllegalArgumentException when it is null.
 */
package com.talravik.app.util;

import android.content.Context;
import android.util.Log;

import com.talravik.app.R;
import com.talravik.app.db.Country;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryUtil {

    private CountryUtil() {
    }

    public static List<String> getCountryCodeList() {
        return Arrays.asList(Locale.getISOCountries());
    }

    public static List<Country> getCountryList(final Context context) {
        checkContext(context);
        List<Country> countryList = new ArrayList<>();
        for (String countryCode : getCountryCodeList()) {
            // Codes are lowercased with a fixed locale, so the code passed to Country does not
            // change with the device locale.
            Country country = new Country(context, countryCode.toLowerCase(Locale.ENGLISH));
            if (country.getName() != null && !country.getName().isEmpty() && country.getPrefix() != null) {
                countryList.add(country);
            }
        }
        Collections.sort(countryList);
        return countryList;
    }

    public static List<Country> getFilteredList(List<Country> countryList, String searchString) {
        // An empty search returns the same list object that was passed in, not a copy. A null
        // searchString throws a NullPointerException here.
        if (!searchString.equals("")) {
            List<Country> filterList = new ArrayList<>();
            searchString = searchString.toLowerCase().trim();
            String name;
            String phone;
            for (Country country : countryList) {
                name = country.getName().toLowerCase();
                phone = country.getUnformattedPrefix();
                // Both tests are prefix matches on the trimmed, lowercased input. For example, "
                // Ge" becomes "ge" and matches names starting with "ge", while "44" matches
                // countries whose unformatted prefix starts with 44.
                if (name.startsWith(searchString) || phone.startsWith(searchString)) {
                    filterList.add(country);
                }
            }
            return filterList;
        }
        return countryList;
    }

    public static int getCountryFlagID(Context context, String countryCode) {
        checkContext(context);
        // getIdentifier returns 0 when no drawable named country_<code> exists. In that case the
        // error drawable is returned, so callers always get a usable resource id.
        int id = context.getResources().getIdentifier("country_" + countryCode, "drawable", context.getPackageName());
        if (id == 0) {
            Log.d("CountryCode", "Flag missing for " + countryCode);
            id = R.drawable.talravik_bot_error;
        }
        return id;
    }

    public static String getCountryName(Context context, String countryCode) {
        checkContext(context);
        // When no matching string resource exists, an empty string is returned, never null.
        int id = context.getResources().getIdentifier("country_name_" + countryCode, "string", context.getPackageName());
        String countryName = "";
        if (id != 0) {
            countryName = context.getResources().getString(id);
        } else {
            Log.d(CountryUtil.class.getSimpleName(), " getCountryNameId not found for " + countryCode);
        }
        return countryName;
    }

    private static void checkContext(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("CountryUtil needs a valid Context.");
        }
    }

}
