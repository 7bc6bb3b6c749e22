/*
 * Provides one process-wide helper for the st_report.db database at version 1, and declares the
 * report table as its only table through getTables.
 */
package com.tencent.bs.statistic.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.bs.db.DbHelper;

/**
 * @describe: 上报数据库帮助类.
 */

public class ReportDbHelper extends DbHelper {
  private static volatile ReportDbHelper instance;

  public static ReportDbHelper getInstance(final Context context) {
    if (instance == null) {
      synchronized (ReportDbHelper.class) {
        if (instance == null) {
          // The first caller's context is kept; contexts passed in later are ignored.
          instance = new ReportDbHelper(context, "st_report.db", null, 1);
        }
      }
    }

    return instance;
  }

  public ReportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);

  }

  @Override
  public Class<?>[] getTables() {
    return tables;
  }

  @Override
  public int getVersion() {
    // Returns 1, the same version passed to the constructor.
    return 1;
  }

  // 把所有的Table定义都写在这里
  public static final Class<?>[] tables = new Class<?>[] {
          ReportTable.class
  };
}
