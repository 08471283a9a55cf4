/*
 * SQLite helper whose database has one profilepic table of auto-numbered rows holding a picture
 * BLOB; name and version come from the caller.
 */
package com.evdadex.share.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ProfilePicDbHelper extends SQLiteOpenHelper {

    public ProfilePicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }


    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE profilepic (id INTEGER PRIMARY KEY AUTOINCREMENT,pic BLOB)");
    }


    /**
     * Empty upgrade: raising the version runs no migration and leaves the existing table as it is.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
