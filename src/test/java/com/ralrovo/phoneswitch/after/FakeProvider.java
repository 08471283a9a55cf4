package com.ralrovo.phoneswitch.after;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The system providers the import writes into (call log, contacts, calendar, SMS), for tests:
 * keeps the inserted rows per first path segment and lists them back.
 */
public class FakeProvider extends ContentProvider {
    public final List<ContentValues> rows = new ArrayList<>();
    private final List<String> tables = new ArrayList<>();

    public static FakeProvider install(String authority) {
        return Robolectric.setupContentProvider(FakeProvider.class, authority);
    }

    /** Rows inserted under content://authority/table... */
    public List<ContentValues> rows(String table) {
        List<ContentValues> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) if (tables.get(i).equals(table)) out.add(rows.get(i));
        return out;
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        tables.add(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
