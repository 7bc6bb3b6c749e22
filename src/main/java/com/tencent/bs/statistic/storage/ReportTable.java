/*
 * Defines the report_info table for the helper: its name, its create statement, and upgrade and
 * downgrade hooks that leave the table unchanged.
 */
package com.tencent.bs.statistic.storage;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.bs.db.TableSchema;

/**
 * @describe: 上报数据数据库表.
 */

public class ReportTable implements TableSchema {
  public static final String TABLE_NAME = "report_info";

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  @Override
  public String getCreateSql() {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE IF NOT EXISTS ");
    sb.append(getTableName());
    sb.append("( ");
    // _id is INTEGER PRIMARY KEY, so SQLite assigns it on insert when none is given; ReportDao
    // orders rows and deletes them by it.
    sb.append("_id").append(" INTEGER PRIMARY KEY,");
    sb.append("type").append(" TEXT,");
    sb.append("sub_type").append(" TEXT,");
    sb.append("cache_type").append(" INTEGER,");
    sb.append("data").append(" TEXT);");
    return sb.toString();
  }

  @Override
  public void onUpgrade(int oldVersion, int newVersion, SQLiteDatabase db) {

  }

  @Override
  public void onDowngrade(int oldVersion, int newVersion, SQLiteDatabase db) {

  }

  @Override
  public String[] getUpgradeSqls(int oldVersion, int newVersion) {
    // An empty array means no statements run for any version change.
    return new String[0];
  }
}
