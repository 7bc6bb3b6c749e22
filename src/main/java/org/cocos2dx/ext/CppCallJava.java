package org.cocos2dx.ext;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.tmgp.wec.WeCGame;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CppCallJava {
    private static String[] getAvaiableStorageRootDirsA() {
        try {
            File externalFilesDir = WeCGame.getInstance().getExternalFilesDir(null);
            // This is null when shared storage is unavailable.
            if (externalFilesDir == null) {
                return null;
            }
            String[] strArr = new String[1];
            strArr[0] = externalFilesDir.getCanonicalPath();
            return strArr;
        } catch (Exception e) {
            Log.e("WeCGame", "getAvaiableStorageRootDirsA: failed, exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * The annotation only tells lint about the API level; the SDK check in
     * getAvailableStorageRootDirs does the actual guarding.
     */
    @TargetApi(19)
    private static String[] getAvaiableStorageRootDirsB() {
        try {
            File[] externalFilesDirs = WeCGame.getInstance().getExternalFilesDirs(null);
            if (externalFilesDirs == null) {
                Log.e("WeCGame", "getAvaiableStorageRootDirsB: failed, files empty.");
                return null;
            }
            String[] strArr = new String[externalFilesDirs.length];
            // One failing entry aborts the whole array, and the caller falls back.
            for (int i = 0; i < externalFilesDirs.length; i++) {
                strArr[i] = externalFilesDirs[i].getCanonicalPath();
            }
            return strArr;
        } catch (Exception e) {
            Log.e("WeCGame", "getAvaiableStorageRootDirsB: failed, exception: " + e.getMessage());
            return null;
        }
    }

    private static String[] getAvaiableStorageRootDirsC() {
        try {
            WeCGame companion = WeCGame.getInstance();
            StorageManager storageManager = (StorageManager) companion.getSystemService("storage");
            Class[] clsArr = new Class[0];
            Object[] objArr = new Object[0];
            // getVolumeList is hidden API, so it is called through reflection
            Method method = StorageManager.class.getMethod("getVolumeList", clsArr);
            method.setAccessible(true);
            Object[] objArr2 = (Object[]) method.invoke(storageManager, objArr);
            if (objArr2 != null) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < objArr2.length; i++) {
                    Object obj = objArr2[i];
                    String str = (String) obj.getClass().getMethod("getPath", new Class[0]).invoke(obj, new Object[0]);
                    Log.d("WeCGame", "getAvailableStorageDirs: check path " + str);
                    File file = new File(str);
                    // Volumes that are missing, unmounted or read-only are dropped. If none
                    // remain, the result is null, so the caller falls back to the primary
                    // directory.
                    if (file.exists() && file.isDirectory() && file.canWrite()) {
                        arrayList.add(str);
                        Log.d("WeCGame", "getAvailableStorageDirs: add path " + str);
                    }
                }
                String[] strArr = (String[]) arrayList.toArray(new String[arrayList.size()]);
                for (int i2 = 0; i2 < strArr.length; i2++) {
                    // Volume roots are turned into this app's files directory, so all strategies
                    // return the same kind of path. For example, "/storage/sdcard1" becomes
                    // "/storage/sdcard1/Android/data/<package>/files".
                    strArr[i2] = strArr[i2] + "/" + ("Android/data/" + WeCGame.getInstance().getPackageName() + "/files");
                }
                return strArr.length > 0 ? strArr : null;
            }
            return null;
        } catch (Exception e) {
            // Any reflection or cast failure yields null, which makes the caller try the primary
            // directory.
            return null;
        }
    }

    public static String[] getAvailableStorageRootDirs() {
        String[] avaiableStorageRootDirsC;
        // getExternalFilesDirs only exists from API 19, so older devices list volumes through
        // reflection instead. Both branches fall back to the single primary app directory.
        if (Build.VERSION.SDK_INT < 19) {
            Log.d("WeCGame", "getAvaiableStorageRootDirsC.");
            avaiableStorageRootDirsC = getAvaiableStorageRootDirsC();
            if (avaiableStorageRootDirsC == null) {
                Log.d("WeCGame", "getAvaiableStorageRootDirsA.");
                avaiableStorageRootDirsC = getAvaiableStorageRootDirsA();
            }
        } else {
            Log.d("WeCGame", "getAvaiableStorageRootDirsB.");
            avaiableStorageRootDirsC = getAvaiableStorageRootDirsB();
            if (avaiableStorageRootDirsC == null) {
                Log.d("WeCGame", "getAvaiableStorageRootDirsA.");
                avaiableStorageRootDirsC = getAvaiableStorageRootDirsA();
            }
        }
        // The result is never null: if every strategy fails, the caller gets an empty array.
        return avaiableStorageRootDirsC == null ? new String[0] : avaiableStorageRootDirsC;
    }

    public static void removeLaunchImage() {
        WeCGame.getInstance().removeLaunchImage();
    }

    public static String queryDNS(String str) {
        Log.d("WecGame", String.format("queryDNS %s", str));
        // Whatever the resolver returns is passed through unchanged.
        String addrByName = MSDKDnsResolver.getInstance().getAddrByName(str);
        Log.d("WecGame", String.format("getDNS ip %s -> %s ", str, addrByName));
        return addrByName;
    }

    public static void showWeiSheQu(String str) {
        Log.d("WecGame", String.format("CppCallJava shequURL %s", str));
        WeCGame.getInstance().showWeiSheQu(str);
    }

    public static void GRobotInit() {
        Log.d("WecGame", String.format("CppCallJava SetGrobotActivity", new Object[0]));
        WeCGame.getInstance().SetGrobotActivity();
    }
}
