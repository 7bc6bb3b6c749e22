/*
 * Stores statistic records in the report table through the shared ReportDbHelper handle.
 * saveReport inserts one row and returns the insert result. getCacheReports reads back up to 200
 * rows with the highest ids and deletes the rest, and deleteReports removes rows by id once they
 * are sent. All three are synchronized on the singleton, so trimming and deleting never interleave
 * with an insert.
 */
package com.tencent.bs.statistic.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.tencent.bs.SdkContext;
import com.tencent.bs.db.DbHandle;
import com.tencent.bs.statistic.report.ReportRecord;
import com.tencent.bs.util.ListUtil;
import com.tencent.bs.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ReportDao {
  private static volatile ReportDao instance;

  private ReportDao() {

  }

  /**
   * Double-checked locking over a volatile field yields one shared DAO.
   */
  public static ReportDao getInstance() {
    if (instance == null) {
      synchronized (ReportDao.class) {
        if (instance == null) {
          instance = new ReportDao();
        }
      }
    }
    return instance;
  }

  /**
   * 保存上报记录信息到数据库
   */
  public synchronized long saveReport(ReportRecord reportRecord) {
    Logger2.log("StatisticSDK_Report", ">>STDBDao saveReportInfo 保存上报信息");
    // Stays -1 when no writable handle is available; otherwise the insert's result is returned,
    // which ReportManager keeps as recordId unless it is -1.
    long result = -1;
    ContentValues cv = new ContentValues();
    cv.put("type", reportRecord.type);
    cv.put("sub_type", reportRecord.subType);
    cv.put("data", reportRecord.data);

    DbHandle db =
        ReportDbHelper.getInstance(SdkContext.getInstance().getContext()).getWritableHandle();
    // insert
    if (db != null) {
      result = db.insert(ReportTable.TABLE_NAME, null, cv);
    } else {
      Logger2.log("StatisticSDK_Report", ">>STDBDao saveReportInfo 保存上报信息异常 db == null! ");
    }
    Logger2.log("StatisticSDK_Report", ">>STDBDao saveReportInfo 保存上报信息结束 result: " + result);
    return result;
  }

  /**
   * 获取缓存上报数据
   */
  public synchronized List<ReportRecord> getCacheReports() {
    Logger2.log("StatisticSDK_Report", ">>STDBDao getCacheReportInfo 获取缓存上报信息");
    DbHandle db =
        ReportDbHelper.getInstance(SdkContext.getInstance().getContext()).getReadableHandle();
    if (db != null) {
      // Descending _id order means the 200 records kept are those with the highest ids.
      Cursor cursor = db.query(ReportTable.TABLE_NAME, null, null, null, null, null,
          "_id desc");
      if (cursor == null) {
        // null rather than an empty list signals no cursor, no rows or no database; ReportManager
        // checks for both.
        return null;
      }
      if (cursor.moveToFirst()) {
        List<ReportRecord> results = new ArrayList<ReportRecord>();
        List<Long> ids_del = new ArrayList<Long>();
        // 最多取 200 条，多余的记录从数据库删除
        do {
          ReportRecord record = null;
          // Example: with 250 rows, the first 200 read become records and the remaining 50 ids are
          // collected for deletion.
          if (results.size() < 200) {
            record = new ReportRecord();
            record.recordId = cursor.getLong(cursor.getColumnIndex("_id"));
            record.type = cursor.getInt(cursor.getColumnIndex("type"));
            record.subType = cursor.getInt(cursor.getColumnIndex("sub_type"));
            record.data = cursor.getString(cursor.getColumnIndex("data"));
            results.add(record);
            Logger2.log("StatisticSDK_Report",
                ">>STDBDao getCacheReportInfo 获取缓存上报信息 id : " + record.recordId);
          } else {
            ids_del.add(cursor.getLong(cursor.getColumnIndex("_id")));
          }
        } while (cursor.moveToNext());
        if (ids_del.size() > 0) {
          // Calling the synchronized deleteReports here is allowed because Java monitors are
          // reentrant.
          deleteReports(ids_del);
          Logger2.log("StatisticSDK_Report",
              ">>STDBDao getCacheReportInfo 删除多余缓存信息 id : " + ListUtil.describe(ids_del));
        }
        Logger2.log("StatisticSDK_Report",
            ">>STDBDao getCacheReportInfo 获取缓存上报信息 results.size = " + results.size());
        cursor.close();
        return results;
      }
      cursor.close();
      Logger2.log("StatisticSDK_Report", ">>STDBDao getCacheReportInfo 没有缓存上报信息");
    } else {
      Logger2.log("StatisticSDK_Report", ">>STDBDao getCacheReportInfo 没有获取到DB，异常！");
    }
    return null;
  }


  public synchronized void deleteReports(List<Long> recordIds) {
    Logger2.log("StatisticSDK_Report",
        ">>STDBDao delete 删除上报信息 ids: " + ListUtil.describe(recordIds));
    if (ListUtil.isEmpty(recordIds)) {
      return;
    }

    DbHandle db =
        ReportDbHelper.getInstance(SdkContext.getInstance().getContext()).getWritableHandle();

    if (db != null) {
      // Long ids join as numbers, e.g. [4, 7, 9] gives 4,7,9 and the statement DELETE FROM
      // report_info WHERE _id IN (4,7,9);.
      String sql = TextUtils.join(",", recordIds);
      try {
        db.db.execSQL(
            String.format("DELETE FROM " + ReportTable.TABLE_NAME + " WHERE _id IN (%s);", sql));
        Logger2.log("StatisticSDK_Report", ">>STDBDao delete 删除上报信息成功 ");
      } catch (SQLException e) {
        Logger2.log("StatisticSDK_Report", ">>STDBDao delete 删除上报信息异常 SQLException");
      }
    } else {
      Logger2.log("StatisticSDK_Report", ">>STDBDao delete 删除上报信息异常 db == null!");
    }
  }

}
