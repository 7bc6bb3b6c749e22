/*
 * Static entry points that return storage directories, DNS lookups and UI actions, all served
 * through the WeCGame singleton or the DNS resolver. getAvailableStorageRootDirs picks a strategy
 * by API level. Below KitKat it enumerates mounted volumes through reflection; from KitKat on it
 * asks the context for every external files directory. If that strategy yields nothing, it falls
 * back to the single primary external files directory. Each helper returns null on failure, and
 * only the public method turns that into an empty array. The remaining methods log their argument
 * and delegate unchanged.
 */
package org.cocos2dx.ext;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.tmgp.wec.WeCGame;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CppCallJava {
    /**
     * Last-resort strategy: returns a one-element array with the canonical path of the primary
     * external files directory, or null if that directory is unavailable or resolving it throws.
     */
    private static String[] getAvaiableStorageRootDirsA() {
        try {
            File externalFilesDir = WeCGame.getInstance().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return null;
            }
            return new String[]{externalFilesDir.getCanonicalPath()};
        } catch (Exception e) {
            Log.e("WeCGame", "getAvaiableStorageRootDirsA: failed, exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * getExternalFilesDirs exists only from KitKat on, so only the version-checked branch calls
     * this. Any exception while resolving any entry discards the whole result and returns null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getAvaiableStorageRootDirsB() {
        try {
            File[] externalFilesDirs = WeCGame.getInstance().getExternalFilesDirs(null);
            if (externalFilesDirs == null) {
                Log.e("WeCGame", "getAvaiableStorageRootDirsB: failed, files empty.");
                return null;
            }
            String[] dirs = new String[externalFilesDirs.length];
            for (int i = 0; i < externalFilesDirs.length; i++) {
                dirs[i] = externalFilesDirs[i].getCanonicalPath();
            }
            return dirs;
        } catch (Exception e) {
            Log.e("WeCGame", "getAvaiableStorageRootDirsB: failed, exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Used before KitKat. Each volume path is checked for existing, being a directory and being
     * writable.
     */
    private static String[] getAvaiableStorageRootDirsC() {
        try {
            StorageManager storageManager = (StorageManager) WeCGame.getInstance().getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList is hidden API, so it is called through reflection
            Method method = StorageManager.class.getMethod("getVolumeList");
            method.setAccessible(true);
            Object[] volumes = (Object[]) method.invoke(storageManager);
            if (volumes != null) {
                ArrayList<String> paths = new ArrayList<String>();
                for (int i = 0; i < volumes.length; i++) {
                    Object volume = volumes[i];
                    String path = (String) volume.getClass().getMethod("getPath").invoke(volume);
                    Log.d("WeCGame", "getAvailableStorageDirs: check path " + path);
                    File file = new File(path);
                    // Volumes that are missing, unmounted or read-only are dropped. If none
                    // remain, the result is null, so the caller falls back to the primary
                    // directory.
                    if (file.exists() && file.isDirectory() && file.canWrite()) {
                        paths.add(path);
                        Log.d("WeCGame", "getAvailableStorageDirs: add path " + path);
                    }
                }
                // Appends the app-specific files subpath to each volume root. For example, a root
                // "/mnt/sdcard" becomes "/mnt/sdcard/Android/data/<package>/files", matching what
                // the newer API returns.
                String[] dirs = paths.toArray(new String[paths.size()]);
                for (int i = 0; i < dirs.length; i++) {
                    dirs[i] = dirs[i] + "/Android/data/" + WeCGame.getInstance().getPackageName() + "/files";
                }
                return dirs.length > 0 ? dirs : null;
            }
            return null;
        } catch (Exception e) {
            // Reflection failures, such as a missing method on this device, are swallowed so the
            // caller can fall back to the primary directory.
            return null;
        }
    }

    /**
     * Never returns null. If both the chosen strategy and the fallback fail, the result is an
     * empty array.
     */
    public static String[] getAvailableStorageRootDirs() {
        String[] dirs;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d("WeCGame", "getAvaiableStorageRootDirsC.");
            dirs = getAvaiableStorageRootDirsC();
            if (dirs == null) {
                Log.d("WeCGame", "getAvaiableStorageRootDirsA.");
                dirs = getAvaiableStorageRootDirsA();
            }
        } else {
            Log.d("WeCGame", "getAvaiableStorageRootDirsB.");
            dirs = getAvaiableStorageRootDirsB();
            if (dirs == null) {
                Log.d("WeCGame", "getAvaiableStorageRootDirsA.");
                dirs = getAvaiableStorageRootDirsA();
            }
        }
        return dirs == null ? new String[0] : dirs;
    }

    public static void removeLaunchImage() {
        WeCGame.getInstance().removeLaunchImage();
    }

    /**
     * Returns the resolver's answer unchanged, and logs the host before and after the lookup.
     */
    public static String queryDNS(String host) {
        Log.d("WecGame", String.format("queryDNS %s", host));
        String addrByName = MSDKDnsResolver.getInstance().getAddrByName(host);
        Log.d("WecGame", String.format("getDNS ip %s -> %s ", host, addrByName));
        return addrByName;
    }

    public static void showWeiSheQu(String url) {
        Log.d("WecGame", String.format("CppCallJava shequURL %s", url));
        WeCGame.getInstance().showWeiSheQu(url);
    }

    public static void GRobotInit() {
        Log.d("WecGame", "CppCallJava SetGrobotActivity");
        WeCGame.getInstance().SetGrobotActivity();
    }
}
