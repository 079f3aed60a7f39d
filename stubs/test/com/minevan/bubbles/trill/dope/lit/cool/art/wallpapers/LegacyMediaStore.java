/*
 * Host stand-in for the tests: the phone's media store as an app that targets SDK 28 sees it, a
 * table of _id and _data in an in-memory SQLite database. Robolectric's own media store refuses
 * _data. Register it for the authority "media". It keeps each cursor that it hands out, so that a
 * test can see that each was closed.
 */
package com.minevan.bubbles.trill.dope.lit.cool.art.wallpapers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class LegacyMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    final List<Cursor> cursors = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A uri that ends in an id stands for that row alone.
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        Cursor cursor = db.query("files", projection, selection, selectionArgs, null, null,
                sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    /**
     * Null for every uri, whereas the platform media store reports a media row's MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * delete and update change nothing and report 0, whereas the platform media store removes or
     * changes the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
