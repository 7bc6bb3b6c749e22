/*
 * Abstract SQLiteOpenHelper base that leaves the create statement, schema version and table name
 * to subclasses. It handles any version mismatch by dropping that one table and recreating it, so
 * stored rows are discarded rather than migrated. onOpen repeats the version check against
 * getVersion() and uses the same drop-and-recreate path. Upgrade and downgrade failures are
 * printed and swallowed, while createTables rethrows, so a failed create during onCreate reaches
 * the caller.
 */
package com.tencent.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
	protected abstract String getCreateSql();
	protected abstract int getVersion();
	protected abstract String getTableName();
	
	public BaseDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void dropTables(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
    
    private void createTables(SQLiteDatabase db) {
		try {
			db.execSQL(getCreateSql());
		} catch (SQLException e) {
			throw e;
		} 
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		try {
			int version = db.getVersion();
			// A stored version of 0 skips the comparison, so only a database that already records
			// a version is rebuilt here.
			if (version != 0) {
				if (version < getVersion()) {
					onUpgrade(db, version, getVersion());
				} else if (version > getVersion()) {
					onDowngrade(db, version, getVersion());
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			dropTables(db);
			createTables(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			dropTables(db);
			createTables(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
