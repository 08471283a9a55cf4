package com.evdadex.share.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SearchResultsProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://phoneshare.search");
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    /**
     * Creates the schema at version 1 and rebuilds it from scratch on any upgrade.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, name, cursorFactory, version);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE search_results (_id integer primary key autoincrement, NAME text not null, PATH text not null);");
            // SearchSuggestProvider reads the rows of the newest search: every row belongs to search 0.
            db.execSQL("ALTER TABLE search_results ADD COLUMN SEARCH_ID integer not null default 0");
            // suggest_table holds the current search id; it is seeded with 0 to match the column
            // default in search_results.
            db.execSQL("CREATE TABLE suggest_table (SEARCH_ID integer primary key)");
            db.execSQL("INSERT INTO suggest_table (SEARCH_ID) VALUES (0)");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping both tables discards every stored result before onCreate rebuilds the
            // schema.
            db.execSQL("DROP TABLE IF EXISTS search_results");
            db.execSQL("DROP TABLE IF EXISTS suggest_table");
            onCreate(db);
        }
    }

    public boolean onCreate() {
        // The database is opened here, once, so later calls reuse the shared handle.
        this.dbHelper = new DatabaseHelper(getContext(), "phoneshare_search.db", null, 1);
        this.database = this.dbHelper.getWritableDatabase();
        if (this.dbHelper == null) {
            return false;
        }
        return true;
    }

    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        // whereClause and whereArgs go straight to SQLite; a null clause removes every row, and
        // the number of rows removed is returned.
        int count = this.database.delete("search_results", whereClause, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public String getType(Uri uri) {
        // Every URI reports the same single-item MIME type.
        return "vnd.android.cursor.item/vnd.openintents.search_result";
    }

    public Uri insert(Uri uri, ContentValues values) {
        long rowID = this.database.insert("search_results", "", values);
        if (rowID > 0) {
            Uri insertAppearUri = ContentUris.withAppendedId(contentUri, rowID);
            getContext().getContentResolver().notifyChange(insertAppearUri, null);
            return insertAppearUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("search_results");
        // With no sort order, rows come back in _id order, which is insertion order because _id
        // autoincrements.
        String str = (sortOrder == null || sortOrder.isEmpty()) ? "_id" : sortOrder;
        Cursor c = queryBuilder.query(this.database, projection, selection, selectionArgs, null, null, str);
        // Registers the cursor on the request URI, so a delete that notifies the same URI makes it
        // refresh.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
