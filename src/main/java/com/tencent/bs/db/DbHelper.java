/*
 * Builds and migrates a SQLite database from table classes that a subclass lists. Each lifecycle
 * callback instantiates every TableSchema afresh through its no-argument constructor. It then
 * creates, upgrades or downgrades the tables in the order getTables lists them. The get*Handle
 * methods open the database, which is what triggers those callbacks, and turn failures into null.
 */
package com.tencent.bs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.bs.util.Logger2;

/** A database made of the TableSchema classes getTables names. */
public abstract class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public abstract Class<?>[] getTables();

    public abstract int getVersion();

    public DbHandle getWritableHandle() {
        try {
            return new DbHandle(getWritableDatabase());
        } catch (Exception e) {
            Logger2.e("DbHelper_", "getWritableDatabase " + e);
            return null;
        }
    }

    public DbHandle getReadableHandle() {
        try {
            return new DbHandle(getReadableDatabase());
        } catch (Exception e) {
            Logger2.e("DbHelper_", "getReadableDatabase " + e);
            return null;
        }
    }

    /**
     * Any class that is not a TableSchema, or cannot be built through its no-argument constructor,
     * aborts the whole callback with IllegalStateException. One bad entry therefore stops every
     * table from being created or migrated.
     */
    private TableSchema[] schemas() {
        Class<?>[] tables = getTables();
        TableSchema[] schemas = new TableSchema[tables.length];
        for (int i = 0; i < tables.length; i++) {
            try {
                schemas[i] = (TableSchema) tables[i].getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("table " + tables[i], e);
            }
        }
        return schemas;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableSchema table : schemas()) {
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For each table, its statements run first and then its own onUpgrade hook; a null array
        // goes straight to the hook. An exception from any statement propagates out of the
        // callback, so SQLiteOpenHelper does not record the new version.
        for (TableSchema table : schemas()) {
            String[] sqls = table.getUpgradeSqls(oldVersion, newVersion);
            if (sqls != null) {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
            }
            table.onUpgrade(oldVersion, newVersion, db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws; this override leaves downgrade handling
        // to each table instead.
        for (TableSchema table : schemas()) {
            table.onDowngrade(oldVersion, newVersion, db);
        }
    }
}
