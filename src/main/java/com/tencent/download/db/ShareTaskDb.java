/*
 * Singleton SQLite helper for the shared download task table, with the database file placed at an
 * absolute path. It prefers a tencent/assistant folder on external storage when that storage is
 * mounted and writable, and otherwise uses the app's files directory. The folder is created if
 * missing. The table has the same columns as the history table under a different name.
 */
package com.tencent.download.db;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.sdk.download.TaskStatus2;

import java.io.File;

public final class ShareTaskDb extends BaseDbHelper {
	protected static ShareTaskDb instance;
	
	protected final static int DB_VERSION = 1;
	private ShareTaskDb(Context context, String name) {
		super(context, name, DB_VERSION);
	}
	
	public static synchronized ShareTaskDb getInstance(Context context) {
		if (instance == null) {
			StringBuilder sb = new StringBuilder();
			String path = "";
			// Checked only once, when the instance is first built, so later storage changes do not
			// move the database.
			if(isExternalStorageWritable()) {
				path = Environment.getExternalStorageDirectory().getPath() + "/tencent/assistant";
			} else {
				path = context.getFilesDir().getPath();
			}
			
			if(!TextUtils.isEmpty(path)) {
				File dir = new File(path);
				if(!dir.exists()) {
					dir.mkdirs();
				}
				path = dir.getAbsolutePath();
			}
			// For example, an external root of /storage/emulated/0 gives
			// /storage/emulated/0/tencent/assistant/share_down_sdk.db.
			path = sb.append(path).append("/share_down_sdk.db").toString();
			
			instance = new ShareTaskDb(context, path);
		}
		return instance;
	}

	// States up to DOWNLOADING are stored as PAUSED
	public static int normalizeStatus(TaskStatus2 status)
    {
        if (status.ordinal() <= TaskStatus2.DOWNLOADING.ordinal()) {
            return TaskStatus2.PAUSED.ordinal();
        }
        return status.ordinal();
    }
	
	private static boolean isExternalStorageWritable() {
		boolean bExtSdcardPermission = false;
		try {
			// Both conditions must hold, and any exception counts as not writable, so the files
			// directory is used.
			bExtSdcardPermission = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().canWrite();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bExtSdcardPermission;
	}

	@Override
	protected String getCreateSql() {
		return "CREATE TABLE IF NOT EXISTS " + "share_down_task_table" + " ("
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
		return "share_down_task_table";
	}

}
