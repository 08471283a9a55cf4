package com.ralrovo.phoneswitch.clone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test data for a platform provider (contacts, SMS, call log, calendar, media): every query whose
 * URI contains a table's key gets that table's rows.
 */
public class TableProvider extends ContentProvider {
    private final Map<String, List<Object[]>> rows = new LinkedHashMap<>();
    private final Map<String, String[]> columns = new LinkedHashMap<>();

    public TableProvider table(String key, String... columnNames) {
        columns.put(key, columnNames);
        rows.put(key, new ArrayList<>());
        return this;
    }

    public TableProvider row(String key, Object... values) {
        rows.get(key).add(values);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        for (Map.Entry<String, String[]> table : columns.entrySet()) {
            if (uri.toString().contains(table.getKey())) {
                MatrixCursor cursor = new MatrixCursor(table.getValue());
                for (Object[] row : rows.get(table.getKey())) cursor.addRow(row);
                return cursor;
            }
        }
        return new MatrixCursor(new String[]{"_id"});
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
