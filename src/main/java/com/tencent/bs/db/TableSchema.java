/*
 * Describes one table for DbHelper, which calls getCreateSql on creation and, on upgrade, runs
 * getUpgradeSqls (null allowed) before onUpgrade.
 */
package com.tencent.bs.db;

import android.database.sqlite.SQLiteDatabase;

/** One table of a DbHelper: its name, how to create it and how to move it between versions. */
public interface TableSchema {
    String getTableName();

    String getCreateSql();

    String[] getUpgradeSqls(int oldVersion, int newVersion);

    void onUpgrade(int oldVersion, int newVersion, SQLiteDatabase db);

    void onDowngrade(int oldVersion, int newVersion, SQLiteDatabase db);
}
