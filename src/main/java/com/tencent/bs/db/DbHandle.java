/*
 * Wraps an open SQLiteDatabase so inserts and queries log and return a failure value instead of
 * throwing; DbHelper builds it from its writable or readable database.
 */
package com.tencent.bs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** An open database of a DbHelper. */
public class DbHandle {
    /**
     * Public so callers can reach operations the wrapper does not cover; nothing here closes it.
     */
    public SQLiteDatabase db;

    public DbHandle(SQLiteDatabase db) {
        this.db = db;
    }

    /** The new row's id, -1 on failure. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insert(table, nullColumnHack, values);
        } catch (Exception e) {
            com.tencent.bs.util.Logger2.e("DbHandle_", "insert " + e);
            return -1;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            com.tencent.bs.util.Logger2.e("DbHandle_", "query " + e);
            // Callers must check for null before using the cursor, and close a non-null cursor
            // themselves.
            return null;
        }
    }
}
