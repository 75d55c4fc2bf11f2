package vellatra.musicplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * STAND-IN for the contacts app and its provider (authority "com.android.contacts"); no part of the app. Registered
 * from Host. It keeps the device's contacts in a SQLite table (_id, display_name, custom_ringtone) that starts empty:
 * contacts are added through insert() as the user adds them in the contacts app, the pick of a contact answers
 * content://com.android.contacts/contacts/<id>, and query(), update() and delete() work on content://…/contacts and
 * content://…/contacts/<id> with the selections and values given.
 */
public class ContactsStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text, custom_ringtone text)");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return one(uri) ? ContactsContract.Contacts.CONTENT_ITEM_TYPE : ContactsContract.Contacts.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("contacts", projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("contacts", values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("contacts", where(uri, selection), args(uri, args));
    }

    private static boolean one(Uri uri) {
        if (!uri.getPathSegments().get(0).equals("contacts")) throw new IllegalArgumentException("Unknown URL " + uri);
        return uri.getPathSegments().size() > 1;
    }

    /** content://…/contacts/<id> is the contact of that id, within the selection if one is given. */
    private static String where(Uri uri, String selection) {
        if (!one(uri)) return selection;
        return selection == null ? "_id = ?" : "_id = ? and (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        if (!one(uri)) return args;
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = uri.getPathSegments().get(1);
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }
}
