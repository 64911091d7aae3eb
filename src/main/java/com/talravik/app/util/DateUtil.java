/*
 * Converts between Facebook birthday strings, the yyyy-MM-dd database form and device-localized
 * display text, and it also compares and lists calendar dates. The parsers are static fields
 * shared across calls. isSameDay and getYearRange both overwrite the shared static calendar c1.
 * When parsing fails, the failure is logged and the method returns an empty string, the current
 * date or null, depending on the method.
 */
package com.talravik.app.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {

    private static final int FULL_DATE_LENGTH = 9;
    private static final int YEAR_DATE_LENGTH = 4;
    private static final int MONTH_DAY_DATE_LENGTH = 5;

    private static final SimpleDateFormat facebookFullDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private static final SimpleDateFormat facebookYearDateFormat = new SimpleDateFormat("yyyy");
    private static final SimpleDateFormat facebookMonthDayDateFormat = new SimpleDateFormat("MM/dd");
    private static final SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static Calendar c1 = Calendar.getInstance();
    private static Calendar c2 = Calendar.getInstance();

    private DateUtil() {
    }

    /**
     * Picks the pattern by length: 4 characters parse as a year and 5 as month/day, and any other
     * length uses MM/dd/yyyy. Missing fields take SimpleDateFormat defaults. So "1990" becomes
     * "1990-01-01" and "03/14" becomes "1970-03-14". A null input throws a NullPointerException at
     * length().
     */
    public static String formatFacebookBirthday(String dateString) {
        try {
            Date date;
            switch (dateString.length()) {
                case YEAR_DATE_LENGTH:
                    date = facebookYearDateFormat.parse(dateString);
                    break;
                case MONTH_DAY_DATE_LENGTH:
                    date = facebookMonthDayDateFormat.parse(dateString);
                    break;
                default:
                    date = facebookFullDateFormat.parse(dateString);
            }

            return getDatabaseFormattedDateString(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a ParseException, so callers get an empty string rather than null.
        return "";
    }

    public static Date getDatabaseFormattedDate(String dateString) {
        Date date;
        try {
            date = databaseDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // Falls back to the current moment, so a caller cannot tell a bad input from the
            // present time.
            date = new Date();
            Log.e(DateUtil.class.getSimpleName(), "error formatting" + dateString + " to getDatabaseFormattedDate");
        }
        return date;
    }

    public static String getDatabaseFormattedDateString(Date date) {
        return databaseDateFormat.format(date);
    }

    public static String getDeviceFormattedDateString(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String getDeviceRelativeTimeString(Date date) {
        // Describes the date relative to now with a minimum resolution of one week. Month names
        // are abbreviated when the text falls back to a date.
        return ((DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH))).toString();
    }

    public static String getDeviceRelativeTimeString(Context context, Date date) {
        return getDeviceRelativeTimeString(context, date, false);
    }

    private static String getDeviceRelativeTimeString(Context context, Date date,
                                                      Boolean withPreposition) {
        // When withPreposition is false, the text leaves out words such as "on" or "at". The
        // public overload always passes false.
        return ((DateUtils.getRelativeTimeSpanString(context, date.getTime(), withPreposition))).toString();
    }

    public static String getDeviceFormattedDay(Date date) {
        return DateFormat.format("EEEE", date).toString();
    }

    public static Date getDeviceFormattedDate(Context context, String date) {
        // Parses with the device's short date pattern. This method returns null on failure, unlike
        // getDatabaseFormattedDate.
        return getFormattedDate(DateFormat.getDateFormat(context), date);
    }

    public static boolean isSameDay(Date positionDate, Date preDate) {
        // Uses the shared calendars in the default time zone. Two dates match when both the year
        // and the day of year are equal.
        c1.setTime(positionDate);
        c2.setTime(preDate);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static Date getFormattedDate(java.text.DateFormat format, String dateString) {
        // Stays null if parsing fails, and that null is returned to the caller.
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(DateUtil.class.getSimpleName(), "error formatting " + dateString + " to " + format.toString());
        }

        return date;
    }

    public static List<String> getYearRange(int span) {
        c1.setTime(new Date());
        List<String> years = new ArrayList<>(span);
        // Both ends are included, so span 5 from year Y gives Y through Y+5, which is six entries.
        // The initial capacity of span is only a sizing hint.
        int maxYear = c1.get(Calendar.YEAR) + span;
        for (int i = c1.get(Calendar.YEAR); i <= maxYear; i++) {
            years.add(String.valueOf(i));
        }

        return years;
    }
}
