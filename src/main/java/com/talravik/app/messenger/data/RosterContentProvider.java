/*
 * Serves a two-table SQLite roster store, contacts and groups, through the content-provider
 * interface, with each table reached by exactly one content URI. onCreate only builds the open
 * helper; the database file is opened, and created on first use, by the first query or write. Each
 * insert, update or delete calls notifyChange, which posts a delayed Handler message.
 * handleMessage then tells the content resolver that the table's URI changed, and cursors returned
 * by query are registered on that URI so their observers hear it.
 */
package com.talravik.app.messenger.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;

import com.talravik.app.messenger.utils.Logger;

import java.util.ArrayList;

public class RosterContentProvider extends ContentProvider implements Handler.Callback {
    private static final String TAG = RosterContentProvider.class.getSimpleName();

    private static final String DATABASE_NAME = "roster.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables, so every stored contact and
     * group is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ROSTER = "roster";
    private static final String TABLE_GROUPS = "groups";

    /**
     * Must equal the authority the provider is declared under in the manifest, or the resolver
     * cannot route these URIs here.
     */
    private static final String AUTHORITY = "com.talravik.app.messenger.Roster";
    public static final Uri ROSTER_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_ROSTER);
    public static final Uri GROUPS_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_GROUPS);

    /**
     * These codes serve both as UriMatcher results and as Handler message what values, so
     * handleMessage maps a code back to its table URI; they must stay distinct.
     */
    private static final int CONTACTS = 1;
    private static final int GROUPS = 2;
    /**
     * Each table is aliased as main_result in queries, so a selection may qualify columns as
     * main_result.jid.
     */
    private static final String QUERY_ALIAS = "main_result";

    private static final UriMatcher URI_MATCHER;

    static {
        // Only the two bare table paths match. Any other path, including a table URI with a row id
        // appended such as those insert returns, yields NO_MATCH and reaches the default branch of
        // each method.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TABLE_ROSTER, CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, TABLE_GROUPS, GROUPS);
    }

    static final class RosterConstants implements BaseColumns {
        static final String ITEM_JID = "jid";
        static final String ITEM_LAST_SEEN = "last_seen";
        static final String ITEM_ALIAS = "alias";
        static final String ITEM_STATUS_MODE = "status_mode";
        static final String ITEM_STATUS_MESSAGE = "status_message";
        final static String GROUP_JID = "group_jid";
        final static String GROUP_ALIAS = "group_alias";
        final static String GROUP_PARTICIPANTS = "group_entries";
        static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.pop_talk.roster";

        /**
         * Higher status ordinals sort first, then alias ignoring case: a contact with mode 3 and
         * alias "bob" precedes mode 1 "Alice", and two mode 1 contacts "alice" and "Bob" keep that
         * order.
         */
        static final String DEFAULT_SORT_ORDER_ROSTER = ITEM_STATUS_MODE + " DESC, " + ITEM_ALIAS + " COLLATE NOCASE";
        static final String DEFAULT_SORT_ORDER_GROUPS = GROUP_ALIAS + " COLLATE NOCASE";

        private RosterConstants() {
        }

        /**
         * insert throws IllegalArgumentException naming the first of these columns that is absent
         * from the values. A new list is built per call, so callers may modify it.
         */
        static ArrayList<String> getRosterTableRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(ITEM_JID);
            tmpList.add(ITEM_ALIAS);
            tmpList.add(ITEM_STATUS_MODE);
            tmpList.add(ITEM_STATUS_MESSAGE);
            tmpList.add(ITEM_LAST_SEEN);
            return tmpList;
        }

        static ArrayList<String> getGroupsTableRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(GROUP_JID);
            tmpList.add(GROUP_ALIAS);
            tmpList.add(GROUP_PARTICIPANTS);
            return tmpList;
        }
    }

    private static class RosterDatabaseHelper extends SQLiteOpenHelper {
        public RosterDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.v(TAG, "onCreate :: creating new roster table");

            // UNIQUE ON CONFLICT REPLACE on jid turns an insert of an existing jid into a delete
            // plus an insert, so the row gets a new _id and any column not supplied becomes NULL.
            db.execSQL("CREATE TABLE " + TABLE_ROSTER + " ("
                    + RosterConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RosterConstants.ITEM_JID + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + RosterConstants.ITEM_ALIAS + " TEXT, "
                    + RosterConstants.ITEM_STATUS_MODE + " INTEGER, "
                    + RosterConstants.ITEM_LAST_SEEN + " INTEGER, "
                    + RosterConstants.ITEM_STATUS_MESSAGE + " TEXT"
                    + ");");

            // These indexes cover the two columns of the default roster sort order.
            db.execSQL("CREATE INDEX idx_roster_alias ON " + TABLE_ROSTER + " (" + RosterConstants.ITEM_ALIAS + ")");
            db.execSQL("CREATE INDEX idx_roster_status ON " + TABLE_ROSTER + " (" + RosterConstants.ITEM_STATUS_MODE + ")");

            db.execSQL("CREATE TABLE " + TABLE_GROUPS + " ("
                    + RosterConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RosterConstants.GROUP_JID + " TEXT UNIQUE ON CONFLICT REPLACE, "
                    + RosterConstants.GROUP_ALIAS + " TEXT, "
                    + RosterConstants.GROUP_PARTICIPANTS + " TEXT"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.v(TAG, "onUpgrade :: from " + oldVersion + " to " + newVersion);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROSTER);
            onCreate(db);
        }
    }

    private SQLiteOpenHelper openHelper;
    /**
     * Constructed with this provider as callback and no explicit Looper, so it binds to the Looper
     * of the thread that instantiates the provider, and handleMessage runs on that thread.
     */
    private Handler notifyHandler = new Handler(this);

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        // An unknown URI throws only after the writable database is opened, and a change
        // notification is scheduled even when no row was deleted.
        int count = 0;
        SQLiteDatabase db = openHelper.getWritableDatabase();

        int match = URI_MATCHER.match(url);
        switch (match) {
            case CONTACTS:
                count = db.delete(TABLE_ROSTER, where, whereArgs);
                break;
            case GROUPS:
                count = db.delete(TABLE_GROUPS, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        notifyChange(match);

        return count;
    }

    @Override
    public String getType(Uri url) {
        return RosterConstants.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Works on a copy; a null argument becomes empty values, which then fail the
        // required-column check below.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        SQLiteDatabase db = openHelper.getWritableDatabase();

        long rowId;
        Uri noteUri = null;

        int match = URI_MATCHER.match(url);
        switch (match) {
            case CONTACTS:
                // Validate the requested keys
                ArrayList<String> required = RosterConstants.getRosterTableRequiredColumns();
                for (String colName : required) {
                    if (!values.containsKey(colName)) {
                        throw new IllegalArgumentException("Missing column: " + colName);
                    }
                }

                // The nullColumnHack argument never comes into play here, since the
                // required-column check guarantees the values are non-empty.
                rowId = db.insert(TABLE_ROSTER, RosterConstants.ITEM_JID, values);
                noteUri = ContentUris.withAppendedId(ROSTER_URI, rowId);
                break;
            case GROUPS:
                // Validate the requested keys
                ArrayList<String> groupsRequiredColumns = RosterConstants.getGroupsTableRequiredColumns();
                for (String colName : groupsRequiredColumns) {
                    if (!values.containsKey(colName)) {
                        throw new IllegalArgumentException("Missing column: " + colName);
                    }
                }

                rowId = db.insert(TABLE_GROUPS, RosterConstants.GROUP_JID, values);
                noteUri = ContentUris.withAppendedId(GROUPS_URI, rowId);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        // SQLiteDatabase.insert returns -1 on failure; throwing here also skips the change
        // notification.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        notifyChange(match);

        return noteUri;
    }

    @Override
    public boolean onCreate() {
        openHelper = new RosterDatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's sortOrder is not consulted; rows always come back in the table's default
        // order.
        String orderBy;
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(url);
        switch (match) {
            case CONTACTS:
                qBuilder.setTables(TABLE_ROSTER + " " + QUERY_ALIAS);
                orderBy = RosterConstants.DEFAULT_SORT_ORDER_ROSTER;
                break;
            case GROUPS:
                qBuilder.setTables(TABLE_GROUPS + " " + QUERY_ALIAS);
                orderBy = RosterConstants.DEFAULT_SORT_ORDER_GROUPS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        SQLiteDatabase db = openHelper.getReadableDatabase();

        Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);

        if (ret == null) {
            Logger.v(TAG, "query :: failed");
        } else {
            // Registered on the request URI, which for a matched request equals the table URI that
            // handleMessage notifies, so the cursor's observers see later writes.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = openHelper.getWritableDatabase();

        int count;
        switch (match) {
            case CONTACTS:
                count = db.update(TABLE_ROSTER, values, where, whereArgs);
                break;
            case GROUPS:
                count = db.update(TABLE_GROUPS, values, where, whereArgs);
                break;
            default:
                // Unlike delete, insert and query, an unmatched URI here raises
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        notifyChange(match);
        return count;
    }

    /**
     * Runs on the Handler's thread once the delay set in notifyChange has passed. Returning false
     * for an unknown code lets the Handler fall back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case CONTACTS:
                getContext().getContentResolver().notifyChange(ROSTER_URI, null);
                break;
            case GROUPS:
                getContext().getContentResolver().notifyChange(GROUPS_URI, null);
                break;
            default:
                Logger.w(TAG, "handleMessage :: unknown message = " + message.what);
                return false;
        }

        return true;
    }

    // Coalesces bursts of changes into one delayed notification per table
    private void notifyChange(int match) {
        // Each write cancels the pending message for its table and re-posts it 500 ms later.
        // Writes at 0, 100 and 200 ms yield one notification near 700 ms, while writes to both
        // tables yield one notification for each table.
        notifyHandler.removeMessages(match);
        notifyHandler.sendEmptyMessageDelayed(match, 500);
    }
}
