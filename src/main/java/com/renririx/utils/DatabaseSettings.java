/*
 * Keeps one generated identifier in a single-table SQLite database and creates it the first time
 * it is requested. The constructor opens a writable database through the inner helper, which
 * creates the name/value settings table when the database file is new. getSecurityId looks up the
 * row for its fixed key with readSettingVal. When that row is missing, it generates a random UUID
 * and stores it with saveSecurityId, so later calls return the same value. close releases the
 * helper's connection.
 */
package com.renririx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class DatabaseSettings {

    private SQLiteDatabase mDb;
    private DatabaseHelper mDatabaseHelper;

    private static final String SETTINGS_TABLE_NAME = "settings";
    private static final String SECURITY_ID_KEY = "SENS_CALIBRATION";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "settings.db";


    public DatabaseSettings(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // The database is opened once here and kept for the object's lifetime; on first use,
        // getWritableDatabase runs onCreate to build the table.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
    }

    public String getSecurityId() {
        String id = readSettingVal(SECURITY_ID_KEY);
        if (id == null) {
            id = UUID.randomUUID().toString();
            saveSecurityId(id);
        }
        return id;
    }

    /**
     * Returns the val column of the row whose name matches, or null when there is no such row;
     * name is the primary key, so at most one row can match.
     */
    String readSettingVal(String name) {
        String res = null;
        Cursor cursor = mDb.query(SETTINGS_TABLE_NAME, new String[]{"val"}, "name = ? ", new String[]{name}, null, null, null);
        if (cursor.moveToNext()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    void saveSecurityId(String id) {
        ContentValues values = new ContentValues();
        values.put("name",SECURITY_ID_KEY);
        values.put("val", id);
        // replace inserts the row or overwrites the one with the same primary key name, so saving
        // twice still leaves a single row.
        mDb.replace(SETTINGS_TABLE_NAME, null, values);
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSettingsTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void createSettingsTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + SETTINGS_TABLE_NAME + "(name TEXT PRIMARY KEY, val TEXT )");
        }
    }
}
