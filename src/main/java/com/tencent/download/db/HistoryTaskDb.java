/*
 * Keeps download task history in one SQLite table of a process-wide singleton database and
 * rebuilds TaskInfo objects from every row. Status, priority and category are stored as enum
 * ordinals and mapped back through values() on load. normalizeStatus gives the ordinal to store
 * for a status. Raising DB_VERSION makes BaseDbHelper drop and recreate the table, losing all
 * history.
 */
package com.tencent.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.sdk.download.DownloadListener;
import com.tencent.sdk.download.TaskInfo;
import com.tencent.downloader.engine.Priority;
import com.tencent.sdk.download.TaskStatus2;

import java.util.ArrayList;
import java.util.List;

public final class HistoryTaskDb extends BaseDbHelper
{
	/**
	 * Set once by getInstance under the class lock and shared by all callers afterwards.
	 */
	protected static HistoryTaskDb instance;
	
	protected final static int DB_VERSION = 2;
	private HistoryTaskDb(Context context, String name)
	{
		super(context, name, DB_VERSION);
	}

    // States up to DOWNLOADING are stored as PAUSED
    public static int normalizeStatus(TaskStatus2 status)
    {
        // Ordinals follow TaskStatus2 declaration order, so reordering that enum changes which
        // statuses collapse to PAUSED.
        if (status.ordinal() <= TaskStatus2.DOWNLOADING.ordinal()) {
            return TaskStatus2.PAUSED.ordinal();
        }
        return status.ordinal();
    }
    
	public static synchronized HistoryTaskDb getInstance(Context context)
	{
		if (instance == null) {
			instance = new HistoryTaskDb(context, "share_down_sdk" + ".db");
		}
		return instance;
	}

	@Override
	protected String getCreateSql() {
		// The table name must match getTableName(), which the drop and the load query use. Column
		// names, including the spelling "pencent", must match the names loadAllTasks reads.
		return "CREATE TABLE IF NOT EXISTS " + "history_task_table" + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "taskid TEXT,"
				+ "type INTEGER," + "knownsize TEXT," + "category TEXT,"
				+ "priority TEXT," + "url TEXT," + "saveDir TEXT,"
				+ "saveName TEXT," + "status INTEGER," + "totalLen INTEGER,"
				+ "rcvLen INTEGER," + "pencent INTEGER,"
				+ "lastModifytime INTEGER," + "createHost TEXT,"
				+ "PermissionHosts TEXT," + "isAllowSilenceDown INTEGER,"
				+ "isAllowRelayDown INTEGER," + "isDownedBySilence INTEGER"
				+ ");";
	}

	@Override
	protected int getVersion() {
		return DB_VERSION;
	}

	@Override
	protected String getTableName() {
		return "history_task_table";
	}

	/**
	 * Always returns a list, never null. Any failure, such as a bad enum index or a missing
	 * column, is printed, and the rows added before it are still returned, possibly none.
	 */
	public final List<TaskInfo> loadAllTasks() {

		final List<TaskInfo> listItems = new ArrayList<TaskInfo>();
		try {
			final SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT * FROM " + getTableName(), null);
				if (cursor != null) {
					int categoryInt;
					int type;
					long knownSize;
					TaskStatus2 status;

					Priority priority;
					DownloadListener categoryType;
					String taskId;
					while (cursor.moveToNext()) {
						
						// Columns are found by name, so column order in the create statement does
						// not matter.
						taskId = cursor.getString(cursor.getColumnIndex("taskid"));
						type =  cursor.getInt(cursor.getColumnIndex("type"));
						knownSize = cursor.getLong(cursor.getColumnIndex("knownsize"));
						categoryInt = cursor.getInt(cursor.getColumnIndex("category"));
						int priorityInt = cursor.getInt(cursor.getColumnIndex("priority"));
						
					
						String taskUrl = cursor.getString(cursor.getColumnIndex("url"));
						String saveDir = cursor.getString(cursor.getColumnIndex("saveDir"));
						String saveName = cursor.getString(cursor.getColumnIndex("saveName"));
						int statusInt = cursor.getInt(cursor.getColumnIndex("status"));
						long totalLen = cursor.getLong(cursor.getColumnIndex("totalLen"));
						long rcvLen = cursor.getLong(cursor.getColumnIndex("rcvLen"));
						int percent  = cursor.getInt(cursor.getColumnIndex("pencent"));
	   					long lastModifyTime = cursor.getLong(cursor.getColumnIndex("lastModifytime"));
						String createHost = cursor.getString(cursor.getColumnIndex("createHost"));
						String permissionHosts = cursor.getString(cursor.getColumnIndex("PermissionHosts"));
						int isAllowSilenceDown = cursor.getInt(cursor.getColumnIndex("isAllowSilenceDown"));
						int isAllowRelayDown = cursor.getInt(cursor.getColumnIndex("isAllowRelayDown"));
						int isDownedBySilence = cursor.getInt(cursor.getColumnIndex("isDownedBySilence"));
						
						// An ordinal outside an enum's range throws
						// ArrayIndexOutOfBoundsException, which stops the loop and keeps only the
						// earlier rows.
						status = TaskStatus2.values()[statusInt];
						priority = Priority.values()[priorityInt];
						categoryType = DownloadListener.values()[categoryInt];

						final TaskInfo taskInfo = new TaskInfo(taskId, type, knownSize, categoryType, priority, taskUrl, saveDir,
								saveName, status, totalLen, rcvLen, percent, lastModifyTime, createHost,
								permissionHosts, isAllowSilenceDown, isAllowRelayDown, isDownedBySilence);
						
				
						listItems.add(taskInfo);
					}
				}
			} finally {
				// Closed in finally so the cursor is released even when a row throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return listItems;
	}
}
