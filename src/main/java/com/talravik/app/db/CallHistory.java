/*
 * Persists call records per user through Sugar ORM and also builds unsaved records from the device
 * call log. Stored entries are found by number with a LIKE match, optionally newest first.
 * getNativeCallLogs reads the platform call log and keeps numbers that PhoneUtils accepts as valid
 * and that differ from the offline calling broker preference. It maps platform call types onto
 * this class's constants. save stamps the current user id before every write, and compareTo orders
 * entries by date.
 */
package com.talravik.app.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallHistory extends SugarRecord implements Comparable<CallHistory> {
    public int userId;
    public String number;
    public Date date;
    public Date duration;
    public int type;
    @Ignore
    public boolean isNative;
    @Ignore
    public static final int INCOMING_CALL = 0;
    @Ignore
    public static final int OUTBOUND_CALL = 1;
    @Ignore
    public static final int MISSED_CALL = 2;
    @Ignore
    public static final int REJECTED_CALL = 3;
    public Long creditsCost;

    public static List<CallHistory> findByNumber(String number) {
        return numberQuery(number).list();
    }

    public static List<CallHistory> findByNumberOrdered(String number) {
        return numberQuery(number).orderBy("date DESC").list();

    }

    private static Select<CallHistory> numberQuery(String number) {
        // No wildcards are added here, so the caller's string decides the match: "555%" matches
        // any number starting with 555, while "555" matches only that exact number.
        return Select.from(CallHistory.class).where(Condition.prop("number").like(number));
    }

    /*
            * Reads the ten most recent entries of the device call log and maps them to call history entries.
            */
    public static List<CallHistory> getNativeCallLogs(ContentResolver cr, Context context) {
        // LIMIT 10 travels inside the sort-order argument, so the provider returns at most the ten
        // newest rows.
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC LIMIT 10";
        Uri callUri = android.provider.CallLog.Calls.CONTENT_URI;
        String[] projection = {android.provider.CallLog.Calls.NUMBER, android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls.DATE, android.provider.CallLog.Calls.TYPE};
        Cursor cur = cr.query(callUri, projection, null, null, strOrder);
        List<CallHistory> historyList = new ArrayList<CallHistory>();
        while (cur.moveToNext()) {
            // Column indexes follow the projection order: 0 is number, 2 is date and 3 is type.
            // The cached name at index 1 is not read.
            String callNumber = cur.getString(0);
            String callDate = cur.getString(2);
            String callType = cur.getString(3);
            String formatedNumber = PhoneUtils.format(context, callNumber);
            //filter numbers that the parser is not able to recognize or the offline calling broker
            if (PhoneUtils.isValidNumber(formatedNumber) && !isBlackListed(context,PhoneUtils.onlyNumbers(callNumber))) {
                CallHistory entry = new CallHistory();
                entry.isNative = true;
                entry.number = PhoneUtils.onlyNumbers(formatedNumber);
                // The call log keeps the date as epoch milliseconds in text form, which is parsed
                // here into a Date.
                entry.date = new Date(Long.valueOf(callDate));
                switch (Integer.valueOf(callType)) {
                    case CallLog.Calls.INCOMING_TYPE:
                        entry.type = INCOMING_CALL;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        entry.type = OUTBOUND_CALL;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        entry.type = MISSED_CALL;
                        break;
                    // Any other platform type falls back to MISSED_CALL, so this method never
                    // produces REJECTED_CALL.
                    default:
                        entry.type = MISSED_CALL;
                }
                historyList.add(entry);
            }
        }
        cur.close();
        return historyList;
    }

    private static boolean isBlackListed(Context context,String number) {

        // This is true only when number equals the stored broker value exactly, character for
        // character.
        return Preferences.OFFLINE_CALLING_BROKER.get().equals(number);
    }

    @Override
    public long save() {
        // Every save overwrites userId with the logged-in user from preferences, so a record
        // belongs to whoever is current at write time. Integer.valueOf throws if the stored value
        // is not numeric.
        userId = Integer.valueOf(Preferences.USER_ID.get());
        return super.save();
    }

    @Override
    public int compareTo(CallHistory callHistory) {
        // This sorts ascending, oldest first. A null date on either side throws.
        return date.compareTo(callHistory.date);
    }
}
