/*
 * Keeps the detected-app list in one SQLite table, keyed by package name, behind a process-wide
 * singleton. Scan screens add names after a scan, list screens read them back as maps keyed by
 * COLUMN_PACKAGE, and renewalVList prunes entries whose app is gone. Each public method is
 * synchronized on the instance, so scan threads and UI calls cannot interleave within one method.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of detected apps (the vList), one row a package.
 */
public final class DBManager extends SQLiteOpenHelper {
    public static final String TABLE = "vlist";
    public static final String COLUMN_PACKAGE = "package";

    private static DBManager instance;

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Later calls get the same instance whatever they pass; the application context is kept, so no
     * activity is held.
     */
    public static synchronized DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (instance == null)
            instance = new DBManager(context.getApplicationContext(), name, factory, version);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PRIMARY KEY lets each package appear once; addVList relies on this with
        // replace-on-conflict.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY)");
    }

    /**
     * Empty: a higher version keeps the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized ArrayList getVList() {
        return getVListWithLimit(-1);
    }

    /**
     * Rows come sorted by package; a negative limit means no LIMIT, e.g. getVList passes -1, while
     * 5 gives the first five names.
     */
    public synchronized ArrayList getVListWithLimit(int limit) {
        ArrayList list = new ArrayList();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_PACKAGE}, null, null, null, null,
                COLUMN_PACKAGE, limit < 0 ? null : String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<>();
                map.put(COLUMN_PACKAGE, cursor.getString(0));
                list.add(map);
            }
        }
        return list;
    }

    // keeps the entries whose package is still installed and drops the others from the table
    public synchronized ArrayList renewalVList(PackageManager pm, ArrayList list) {
        // The returned list keeps the input order; entries whose package getPackageInfo cannot
        // find are left out and deleted from the table, and the input list is not changed.
        ArrayList kept = new ArrayList();
        for (Object item : list) {
            // Each item must be a Map with a String under COLUMN_PACKAGE, as getVListWithLimit
            // builds; anything else throws ClassCastException.
            String name = (String) ((Map) item).get(COLUMN_PACKAGE);
            try {
                pm.getPackageInfo(name, 0);
                kept.add(item);
            } catch (PackageManager.NameNotFoundException e) {
                deleteVList(name);
            }
        }
        return kept;
    }

    public synchronized void addVList(String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, name);
        // CONFLICT_REPLACE makes a duplicate name replace its row, so adding twice leaves one row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteVList() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public synchronized void deleteVList(String name) {
        // The name is bound as an argument, not spliced into the SQL.
        getWritableDatabase().delete(TABLE, COLUMN_PACKAGE + " = ?", new String[]{name});
    }

    public synchronized void closeDatabase() {
        // Closes the helper's database; the other methods reopen it through getReadableDatabase or
        // getWritableDatabase.
        close();
    }
}
