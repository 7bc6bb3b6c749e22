/*
 * Singleton whose context and download root are fixed by the first getInstance call that passes a
 * context. loadByRequestUrl sends the request and, on a 302, calls itself again with the returned
 * url. The description then goes through onDescription into download, which runs DownloadTask on
 * the calling thread. Every path ends in done, either directly or through fail, which records
 * mErrorCode and reports success only while a complete package is still on disk. The shared
 * preferences keep the last requested url, used for resuming, and the version and md5 of the
 * installed package.
 */
package com.tencent.up.nb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.constparam.NBConst;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.download.task.DownloadTask;
import com.tencent.up.nb.update.request.IURLRequestListener;
import com.tencent.up.nb.update.request.URLRequester;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Gets the page package. A request url answers a JSON description:
 * {"useNB":"1"|"2", "packageUrl":…, "version":…, "md5":… (of the zip), "h5Url":…};
 * "2" (H5) ends there, "1" downloads the zip unless that version is in place, checks its md5,
 * unzips it into the package folder (base and index bundles, module_config.json) and records it
 * in the preferences. Results and error codes (NBConst) go to the load listener; a failed load
 * falls back to a package already in place.
 */
public class NBLoader {
    private static final String TAG = "NBLoader";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NBLoader sInstance;
    /**
     * Kept statically and read by JsCommonModule through getINBListener; while it is null, page
     * calls are dropped.
     */
    private static INBListener sNBListener;
    private Context mContext;
    /**
     * Outcome code of the last load, 0 on success; it is only logged in done and is never passed
     * to the listener.
     */
    private int mErrorCode;

    public static NBLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NBLoader.class) {
                if (sInstance == null) {
                    sInstance = new NBLoader();
                }
            }
        }
        // Only the first non-null context is kept, stored as the application context; the download
        // root then becomes the nb folder under the app's private files directory.
        if (context != null && sInstance.mContext == null) {
            sInstance.mContext = context.getApplicationContext();
            DownloadFileManager.setNBSavePathRootDir(new File(sInstance.mContext.getFilesDir(), "nb").getPath());
        }
        return sInstance;
    }

    public static void setINBListener(INBListener listener) {
        sNBListener = listener;
    }

    public static INBListener getINBListener() {
        return sNBListener;
    }

    public void setModuleName(String name) {
        ParamManager.setModuleName(name);
    }

    /**
     * filePath always points to the package folder, whether or not a package is in it.
     */
    public NBInfo getNBInfo() {
        NBInfo info = new NBInfo();
        info.filePath = packageDir().getPath();
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            info.version = prefs.getString(NBConst.NB_NEW_PACKAGE_VERSION_KEY, "");
            info.md5 = prefs.getString(NBConst.NB_NEW_PACKAGE_MD5_KEY, "");
        }
        return info;
    }

    /** Whether a complete package is in place. */
    public static boolean alreadyHasPackage() {
        // Without an instance or a context there is no root directory, so no package is reported.
        if (sInstance == null || sInstance.mContext == null) {
            return false;
        }
        File dir = sInstance.packageDir();
        // All three files must exist; an extraction that lacks any one of them counts as no
        // package.
        return new File(dir, NBConst.BASE_JSBUNDLE_FILE).isFile() && new File(dir, NBConst.INDEX_JSBUNDLE_FILE).isFile()
                && new File(dir, NBConst.CONFIG_FILE).isFile();
    }

    public void loadByRequestUrl(final String url, final ILoadListener listener) {
        TLog.d(TAG, "loadByRequestUrl " + url);
        // A false return means the request was not sent and is reported as an invalid parameter;
        // otherwise the callback drives the rest of the load.
        boolean sent = URLRequester.getUrl(url, new IURLRequestListener() {
            @Override
            public void onResult(int code, String result) {
                // A 302 carries the redirect target in result, and each one restarts the load with
                // that url; no hop count is kept here.
                if (code == 302) {
                    loadByRequestUrl(result, listener);
                } else if (code != 0) {
                    TLog.e(TAG, "request failed " + code);
                    fail(NBConst.ErrorCode_Bundle_Load_Error, listener);
                } else {
                    onDescription(result, listener);
                }
            }
        });
        if (!sent) {
            fail(NBConst.ErrorCode_Bundle_Param_Invalid, listener);
        }
    }

    /**
     * Skips the description: downloads on a new thread with no expected md5 and an empty version,
     * so the zip is not checked and the stored version becomes empty.
     */
    public void loadByDownloadUrl(final String url, final ILoadListener listener) {
        TLog.d(TAG, "loadByDownloadUrl " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, "", "", listener);
            }
        }).start();
    }

    /**
     * A parse error or a missing packageUrl (getString throws) ends in fail with
     * ErrorCode_Bundle_Param_Invalid.
     */
    private void onDescription(String result, ILoadListener listener) {
        try {
            JSONObject desc = new JSONObject(result);
            // Stored before the branch, so the H5 url is available whichever way the load ends.
            ParamManager.setH5Url(desc.optString("h5Url"));
            // A missing useNB counts as USE_NB_FLAG, so only an explicit H5 flag stops here, and
            // that case reports success with useNB false.
            if (NBConst.USE_H5_FLAG.equals(desc.optString("useNB", NBConst.USE_NB_FLAG))) {
                mErrorCode = NBConst.ErrorCode_Use_H5;
                done(true, false, listener);
                return;
            }
            String md5 = desc.optString("md5");
            SharedPreferences prefs = prefs();
            // Skips the download when a complete package is present and its recorded zip md5
            // equals the described one, ignoring case; an empty described md5 always leads to a
            // download.
            if (alreadyHasPackage() && !TextUtils.isEmpty(md5)
                    && md5.equalsIgnoreCase(prefs.getString(NBConst.NB_NEW_PACKAGE_MD5_KEY, ""))) {
                TLog.d(TAG, "package in place: " + md5);
                mErrorCode = 0;
                done(true, true, listener);
                return;
            }
            // Runs the whole download on the thread that delivered the request result.
            download(desc.getString("packageUrl"), md5, desc.optString("version"), listener);
        } catch (Exception e) {
            TLog.e(TAG, "bad description " + e);
            fail(NBConst.ErrorCode_Bundle_Param_Invalid, listener);
        }
    }

    private void download(String url, String md5, String version, ILoadListener listener) {
        if (mContext == null) {
            fail(NBConst.ErrorCode_Bundle_Param_Invalid, listener);
            return;
        }
        // The root is the nb folder set by getInstance; the zip and its .tmp part are saved there
        // under ASSETS_NBFILE.
        File root = new File(DownloadFileManager.getNBSavePathRootDir());
        root.mkdirs();
        DownloadInfo info = new DownloadInfo(url, new File(root, NBConst.ASSETS_NBFILE).getPath());
        SharedPreferences prefs = prefs();
        File temp = new File(info.mTempFileName);
        // a part left by an earlier download of the same url is resumed
        if (url.equals(prefs.getString(NBConst.NB_REQPACKAGE_URL_KEY, "")) && temp.isFile()) {
            // The resume offset is the part file's current size.
            info.mReceivedBytes = temp.length();
        } else {
            // A different url discards the part and records the new url first, so a later call for
            // that same url can resume.
            temp.delete();
            prefs.edit().putString(NBConst.NB_REQPACKAGE_URL_KEY, url)
                    .putString(NBConst.NB_REQPACKAGE_SAVENAME_KEY, NBConst.ASSETS_NBFILE).commit();
        }
        // The outcome is read from info right after exec returns, so exec is used here as a
        // blocking call.
        new DownloadTask(info).exec(root.getPath());
        File zip = new File(info.mFileName);
        // Status 4 is DownloadInfo's done state; any other ending counts as a download error.
        if (info.mStatus != 4) {
            TLog.e(TAG, "download failed " + info.mDownloadFailedErrCode);
            fail(NBConst.ErrorCode_Bundle_Download_Error, listener);
            return;
        }
        // The md5 is computed even when none was expected, so that it can be stored below.
        String zipMd5 = md5(zip);
        // An empty expected md5, as from loadByDownloadUrl, skips the check. A mismatch deletes
        // the zip, and with no part file left the next try starts afresh.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(zipMd5)) {
            TLog.e(TAG, "md5 " + zipMd5 + " is not " + md5);
            zip.delete();
            fail(NBConst.ErrorCode_Bundle_Check_Error, listener);
            return;
        }
        // unzip empties the package folder before extracting, so the previous package is gone from
        // this point on.
        if (!unzip(zip, packageDir())) {
            fail(NBConst.ErrorCode_Bundle_Load_Error, listener);
            return;
        }
        zip.delete();
        // The zip must hold the base and index bundles and module_config.json at its top level, or
        // the load fails here.
        if (!alreadyHasPackage()) {
            fail(NBConst.ErrorCode_Bundle_File_Not_Exist, listener);
            return;
        }
        // Written only after the file check passes; NB_NEW_URL_MD5_KEY holds the md5 of the url
        // string, not of the file.
        prefs.edit().putString(NBConst.NB_NEW_PACKAGE_VERSION_KEY, version)
                .putString(NBConst.NB_NEW_PACKAGE_NAME_KEY, NBConst.ASSETS_NBFILE)
                .putString(NBConst.NB_NEW_PACKAGE_MD5_KEY, zipMd5)
                .putString(NBConst.NB_NEW_URL_MD5_KEY, md5(url.getBytes()))
                .commit();
        mErrorCode = 0;
        done(true, true, listener);
    }

    /**
     * A failure still reports isSucc true when an earlier complete package is on disk, so the host
     * can open that one; useNB is true in every case.
     */
    private void fail(int errorCode, ILoadListener listener) {
        mErrorCode = errorCode;
        done(alreadyHasPackage(), true, listener);
    }

    /**
     * Single exit of every load; with a null listener only the log line is written.
     */
    private void done(boolean isSucc, boolean useNB, ILoadListener listener) {
        TLog.d(TAG, "load result " + isSucc + " useNB " + useNB + " code " + mErrorCode);
        if (listener != null) {
            listener.onLoadResult(isSucc, useNB);
        }
    }

    private File packageDir() {
        return new File(DownloadFileManager.getNBSavePathRootDir(), "package");
    }

    /**
     * Null before a context is set; download checks mContext before using the preferences.
     */
    private SharedPreferences prefs() {
        return mContext == null ? null : mContext.getSharedPreferences(NBConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** Replaces the folder's files with the zip's. */
    private static boolean unzip(File zip, File dir) {
        // Deletes the folder itself and then recreates it, so no file from the old package
        // survives.
        deleteFiles(dir);
        dir.mkdirs();
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are taken as paths under dir, and parent folders are created for
                // each file, since directory entries may come later or be absent.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            // True only means every entry was written; which files the zip held is checked by the
            // caller.
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "unzip failed " + e);
            return false;
        }
    }

    /**
     * Depth first: children are deleted before their folder, because File.delete removes only
     * empty folders; a plain file has no children and is deleted directly.
     */
    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Reads the whole file into memory before hashing. A read error gives an empty string, which
     * never equals a non-empty described md5.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return md5(out.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lower-case hex, two digits per byte, 32 characters in all; a byte 0x0a becomes "0a". Callers
     * compare ignoring case, so upper-case described values also match.
     */
    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
