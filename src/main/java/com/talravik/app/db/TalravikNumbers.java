/*
 * Phone-number record persisted through SugarRecord. Each record is tagged as a native or
 * app-provided number and as default or not, and is bound to the user id held in Preferences. save
 * stamps that id before writing. find adds a matching user_id condition, so both reads and writes
 * need Preferences.USER_ID to hold a numeric string.
 */
package com.talravik.app.db;

import com.orm.SugarRecord;
import com.talravik.app.preferences.Preferences;

import java.util.Arrays;
import java.util.List;

public class TalravikNumbers extends SugarRecord {

	public static final int DEFAULT_NUMBER = 1;
	public static final int NON_DEFAULT = 0;
	public static final String NATIVE_TYPE = "Native";
	public static final String TALRAVIK_TYPE = "Talravik";

	/**
	 * Holds DEFAULT_NUMBER (1) or NON_DEFAULT (0), as set by the constructor or newInstance.
	 */
	private int default_number;

	public String number;
	public String type;
	public int userId;

	public TalravikNumbers() {
	}

	public TalravikNumbers(String number, String type, int defaultNumber) {
		this.number = number;
		this.type = type;
		this.default_number = defaultNumber;
	}

	/**
	 * Turns the two flags into the stored constants. For example, isNative=false and
	 * isDefaultNumber=true give type "Talravik" and default_number 1.
	 */
	public static TalravikNumbers newInstance(String number, boolean isNative, boolean isDefaultNumber) {
		String type;
		if (isNative) type = NATIVE_TYPE;
		else type = TALRAVIK_TYPE;

		int defaultNumber = isDefaultNumber ? DEFAULT_NUMBER : NON_DEFAULT;
		return new TalravikNumbers(number, type, defaultNumber);
	}

	/**
	 * Restricts the query to the current user by appending a user id condition
	 * and the user id from the preferences as the last argument.
	 */
	public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
		// Grows the argument array by one slot so the user id lines up with the trailing "?"
		// appended to the clause. For example, find(TalravikNumbers.class, "type = ?", "Native")
		// runs "type = ? and user_id = ?" with ["Native", id]. The clause must be a non-empty
		// condition for the appended "and" to form valid SQL.
		whereArgs = Arrays.copyOf(whereArgs, whereArgs.length + 
				1);
		whereArgs[whereArgs.length - 1] = Preferences.USER_ID.get();
		return SugarRecord.find(type, whereClause + " and user_id = ?", whereArgs);
	}

	@Override
	public long save() {
		// Integer.valueOf throws NumberFormatException when the preference is not numeric, and the
		// exception stops the save before super.save runs.
		this.userId = Integer.valueOf(Preferences.USER_ID.get());
		return super.save();
	}
}
