/*
 * Serves the contacts authority from one in-memory SQLite database with two tables that are
 * written and three views that are read. A UriMatcher maps each URI to its table or view. The
 * views are plain SELECTs evaluated at query time, so a data row added or changed through insert
 * or update shows at once in a contact's display name and has_phone_number. A URI the matcher does
 * not know makes query throw IllegalArgumentException, and insert or update throw
 * UnsupportedOperationException. delete refuses every URI.
 */
package com.talravik.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * The device's address book as Android's contacts provider keeps it: raw contacts, each with data
 * rows (a name, phone numbers) told apart by their MIME type. A contact is one raw contact here (no
 * aggregation): its display name is the raw contact's structured name, or its phone number when it
 * has no name, and has_phone_number tells whether it has a phone row. Written through raw_contacts
 * and data (data rows can be edited), read as contacts, data and data/phones. No contact has a
 * photo.
 */
public class ContactsProvider extends ContentProvider {
    /**
     * Match codes for the four paths. UriMatcher.NO_MATCH is -1, so none of these codes can be
     * mistaken for an unknown URI.
     */
    private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        // UriMatcher compares whole path segments, so data/phones gets its own code and never
        // matches DATA.
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                + " account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        // contact_id is simply the raw contact id. The inner join leaves out any data row whose
        // raw contact does not exist.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id FROM data"
                + " JOIN raw_contacts r ON r._id = raw_contact_id");
        db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        String name = "SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "'";
        String phone = "SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "'";
        // COALESCE takes the name row, else the phone row, else NULL. A raw contact whose only row
        // is the number +1 303-555-0142 is therefore listed under that number. Where several rows
        // of one kind exist, SQLite uses the first row the subquery returns.
        db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, COALESCE((" + name + "), (" + phone + "))"
                + " AS display_name, EXISTS (" + phone + ") AS has_phone_number FROM raw_contacts r");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("view_phones", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                // The nullColumnHack account_type lets an empty ContentValues still insert a row,
                // with account_type NULL. Without it, SQLite would reject a row that has no
                // columns.
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                        db.insert("raw_contacts", "account_type", values));
            case DATA:
                // Nothing checks raw_contact_id against the raw contacts. A row pointing at no raw
                // contact stays in data, but the views' join hides it.
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insert("data", null, values));
            default:
                throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported on " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        // Only data rows can change. The count returned is the number of rows the selection
        // matched.
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
