/*
 * Serves call log, SMS and contacts URIs from an in-memory SQLite database built in onCreate:
 * insert fills the tables, query reads them back, and openFile streams a stored photo blob.
 */
package com.velnenor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's call log, SMS and contacts providers (authorities call_log, sms and
 * com.android.contacts), which are the OS's and absent under Robolectric. It stores what is
 * inserted in an in-memory SQLite database and answers the queries that TopContactsService makes.
 * Contacts are inserted at Contacts.CONTENT_URI (a "data15" blob is the photo), their numbers at
 * Phone.CONTENT_URI with contact_id and data1.
 */
public class PhoneProvider extends ContentProvider {

    private static final int CALLS = 1, INBOX = 2, SENT = 3, CONTACTS = 4, PHONES = 5,
            LOOKUP = 6, PHOTO = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("call_log", "calls", CALLS);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", LOOKUP);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", PHOTO);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path gives a memory-only database, so every row is lost when the provider is
        // created again, unlike the platform's stored data.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, date INTEGER, number TEXT,"
                + " type INTEGER)");
        mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, date INTEGER,"
                + " address TEXT)");
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " lookup TEXT, starred INTEGER DEFAULT 0, photo_uri TEXT, photo_thumb_uri TEXT,"
                + " data15 BLOB)");
        mDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " data1 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        String table;
        switch (MATCHER.match(uri)) {
            case CALLS: table = "calls"; break;
            case INBOX: table = "sms"; values.put("type", 1); break;
            case SENT: table = "sms"; values.put("type", 2); break;
            case CONTACTS: table = "contacts"; break;
            case PHONES: table = "phones"; break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mDb.insert(table, null, values);
        if (values.containsKey("data15")) {
            // The photo is handed out as a URI that openFile answers.
            ContentValues photo = new ContentValues();
            String photoUri = uri + "/" + id + "/photo";
            photo.put("photo_uri", photoUri);
            photo.put("photo_thumb_uri", photoUri);
            mDb.update(table, photo, "_id = ?", new String[] { Long.toString(id) });
        }
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            // As on a phone, a contact change also reaches observers of the phone lookup.
            getContext().getContentResolver().notifyChange(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, null);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return mDb.query("calls", projection, selection, selectionArgs, null, null,
                        sortOrder);
            case INBOX:
            case SENT:
                String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                args[0] = MATCHER.match(uri) == INBOX ? "1" : "2";
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                }
                return mDb.query("sms", projection, "type = ?"
                        + (selection == null ? "" : " AND (" + selection + ")"), args, null, null,
                        sortOrder);
            case CONTACTS:
                return mDb.query("contacts", projection, selection, selectionArgs, null, null,
                        sortOrder);
            case LOOKUP:
                // The number must equal data1 exactly here, unlike the platform's phone lookup,
                // which also matches numbers written in other formats.
                return mDb.query("contacts", projection,
                        "_id IN (SELECT contact_id FROM phones WHERE data1 = ?)",
                        new String[] { uri.getLastPathSegment() }, null, null, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = mDb.query("contacts", new String[] { "data15" }, "_id = ?",
                new String[] { uri.getPathSegments().get(1) }, null, null, null);
        try {
            if (!c.moveToFirst() || c.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = File.createTempFile("photo", ".img", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            c.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, unlike the platform providers.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting always throws here, while the platform providers delete matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating always throws here, unlike the platform providers.
        throw new UnsupportedOperationException();
    }
}
