// Stand-in for the phone's system calendar (the CalendarContract provider of the device, which no host
// JVM has): a content provider for the authority com.android.calendar over an in-memory SQLite database
// with the calendars, events and reminders tables and the columns the app reads and writes. Like a
// phone, it holds one visible local calendar. The host registers it (Robolectric.setupContentProvider
// with the authority com.android.calendar). No system properties.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT, visible INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        db.execSQL("INSERT INTO calendars (calendar_displayName, visible) VALUES (?, 1)", new Object[]{"本机日历"});
        return true;
    }

    /** The table a URI names: content://com.android.calendar/<table>[/<id>]. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** With an id in the URI, the row of that id only (the selection is then not used). */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? "_id=?" : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return uri.getPathSegments().size() > 1 ? new String[]{uri.getLastPathSegment()} : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
