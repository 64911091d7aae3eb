package com.talravik.app.messenger.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.talravik.app.messenger.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider for chat messages.
 */
public class ChatContentProvider extends ContentProvider {

	// log tag
	private static final String TAG = ChatContentProvider.class.getSimpleName();

	// database descriptors
	private static final String AUTHORITY = "com.talravik.app.messenger.Chat",
			TABLE_NAME = "chats";

	// uri descriptors
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	private static final int MESSAGES = 1;
	private static final int MESSAGE_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	// single static block
	static {
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MESSAGE_ID);
	}

	// members
	private SQLiteOpenHelper openHelper;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		switch (URI_MATCHER.match(url)) {
		// when an messages columns
		case MESSAGES:
			int count = db.delete(TABLE_NAME, where, whereArgs);
			getContext().getContentResolver().notifyChange(url, null);
			return count;

			// default is illegal arg
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType(Uri url) {
		int match = URI_MATCHER.match(url);
		switch (match) {
		// when a messages columns
		case MESSAGES:
			return ChatConstants.CONTENT_TYPE;

		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// illegal uri
		if (URI_MATCHER.match(url) != MESSAGES)
			throw new IllegalArgumentException("Cannot insert into URL: " + url);

		// get the values
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();

		// look for required columns
		for (String colName : ChatConstants.getRequiredColumns())
			if (!values.containsKey(colName))
				throw new IllegalArgumentException("Missing column: " + colName);

		// insert the values into a new database row
		SQLiteDatabase db = openHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_NAME, ChatConstants.DATE, values);
		if (rowId < 0)
			throw new SQLException("Failed to insert row into " + url);

		// notify of change
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(noteUri, null);

		// return the URL
		return noteUri;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreate() {
		// create a new simple database
		openHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		// create query builder
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		// switch based on match
		switch (URI_MATCHER.match(url)) {
		// if the initial query
		case MESSAGES:
			qBuilder.setTables(TABLE_NAME);
			break;

		// illegal case
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// set the order for the query
		String orderBy;
		if (TextUtils.isEmpty(sortOrder))
			orderBy = ChatConstants.DEFAULT_SORT_ORDER;
		else
			orderBy = sortOrder;

		// query and return
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				null, null, orderBy);
		if (ret == null) {
			Logger.v(TAG, "query :: failed");
		} else {
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		long rowId = 0;
		// a single-row URI, as insert returns it, updates that row alone
		if (URI_MATCHER.match(url) == MESSAGE_ID) {
			rowId = ContentUris.parseId(url);
			where = DatabaseUtils.concatenateWhere(where, ChatConstants._ID + " = ?");
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[]{String.valueOf(rowId)});
		}
		int count = db.update(TABLE_NAME, values, where, whereArgs);

		Logger.v(TAG, "update :: changed rowId: " + rowId + " url " + url
				+ ("; count = " + count));
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Simple database helper.
	 */
	private static class ChatDatabaseHelper extends SQLiteOpenHelper {

		// members
		private static final int DATABASE_VERSION = 5;
		private static final String DATABASE_NAME = "talravik.db";

		/**
		 * Constructor.
		 * @param context
		 */
		public ChatDatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.v(TAG, "onCreate :: creating new chat table");
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ ChatConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

					+ ChatConstants.DATE + " INTEGER,"

					+ ChatConstants.DIRECTION + " INTEGER,"

					+ ChatConstants.JID + " TEXT,"
					+ ChatConstants.GROUP_FROM_JID + " TEXT,"

					+ ChatConstants.NAME + " TEXT,"

					+ ChatConstants.BODY + " TEXT,"

					+ ChatConstants.IS_FILENAME + " INTEGER,"

					+ ChatConstants.DESCRIPTION + " TEXT,"

					+ ChatConstants.DELIVERY_STATUS + " INTEGER,"

					+ ChatConstants.PACKET_ID + " TEXT" + ");");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.v(TAG, "onUpgrade :: from " + oldVersion + " to "
					+ newVersion);

			switch (oldVersion) {
			case 3:
				db.execSQL("UPDATE " + TABLE_NAME + " SET READ=1");
			case 4:
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD "
						+ ChatConstants.PACKET_ID + " TEXT");
				break;
			// the default is to drop the table and create a new one
			default:
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
				break;
			}
		}
	}

	/**
	 * Chat table columns descriptor and constants.
	 */
	static final class ChatConstants implements BaseColumns {

		/** The record ID in the database */
		static final String _ID = BaseColumns._ID;

		/** The default "SORT BY" order for the database entries */
		static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		/** Table columns */
		static final String PACKET_ID = "pid",
				JID = "jid", GROUP_FROM_JID = "group_from_jid", NAME = "name",

				DATE = "date", // date in milliseconds
				BODY = "body", DESCRIPTION = "description",

				IS_FILENAME = "is_file_name",// 1 - it's a file name, 0 - plain text
				DIRECTION = "from_me",// 0 for incoming or 1 for outgoing
				// message,
				DELIVERY_STATUS = "read";// delivery status, see ChatDataController DS_* values

		/** Types */
		static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.talravik.chat";

		/**
		 * Constructor.
		 */
		private ChatConstants() {
		}

		/**
		 * Gets the required table columns.
		 * @return list of required table columns
		 */
		public static List<String> getRequiredColumns() {
			List<String> tmpList = new ArrayList<String>();
			tmpList.add(DATE);
			tmpList.add(DIRECTION);
			tmpList.add(JID);
			tmpList.add(NAME);
			tmpList.add(BODY);
			tmpList.add(IS_FILENAME);
			return tmpList;
		}

	}

}
