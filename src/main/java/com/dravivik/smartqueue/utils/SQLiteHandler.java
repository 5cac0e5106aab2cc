/*
 * Wraps a one-table SQLite database. Each row is an announcement id, stored as the text primary
 * key, with a 0 or 1 read flag. addNoti records an id as unread without touching an existing row,
 * and updateNotiRead sets the flag only on a row that already exists. getNotiById and checkIsRead
 * query by id. Each call opens the database through SQLiteOpenHelper, which creates the table on
 * first use.
 */
package com.dravivik.smartqueue.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Keeps on the device the ids of the announcements seen, each with a read flag.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    /**
     * Raising this number makes onUpgrade drop the table, which loses every stored read flag.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "smartqueue";
    private static final String TABLE_NOTI = "notification";
    private static final String KEY_ID = "id";
    private static final String KEY_READ = "isread";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is TEXT, so ids are compared as strings: "7" and "07" are different rows.
        db.execSQL("CREATE TABLE " + TABLE_NOTI + "(" + KEY_ID + " TEXT PRIMARY KEY," + KEY_READ + " INTEGER NOT NULL DEFAULT 0)");
        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTI);
        onCreate(db);
    }

    // true when the announcement id is stored
    public boolean getNotiById(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE_NOTI, new String[]{KEY_ID}, KEY_ID + "=?", new String[]{id}, null, null, null);
        // Only the number of rows matters here; any row at all means the id is stored.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    // stores the announcement id as unread
    public void addNoti(String id) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_READ, 0);
        // CONFLICT_IGNORE leaves an existing row as it is, so an id that is already marked read
        // stays read.
        long row = getWritableDatabase().insertWithOnConflict(TABLE_NOTI, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Log.d(TAG, "New noti inserted into sqlite: " + row);
    }

    public boolean checkIsRead(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE_NOTI, new String[]{KEY_READ}, KEY_ID + "=?", new String[]{id}, null, null, null);
        // A missing id has no first row and counts as unread; so does any flag value other than 1.
        boolean read = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return read;
    }

    public void updateNotiRead(String id) {
        ContentValues values = new ContentValues();
        values.put(KEY_READ, 1);
        // For an unknown id this changes no row and inserts nothing, so that id stays unstored.
        getWritableDatabase().update(TABLE_NOTI, values, KEY_ID + "=?", new String[]{id});
        Log.d(TAG, "Noti read: " + id);
    }
}
