package com.tencent.tmselfupdatesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tencent.bs.BsTestSupport;
import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateListener;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.BsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private final List<Object[]> results = new CopyOnWriteArrayList<Object[]>();
    private final ApkUpdateListener listener = new ApkUpdateListener() {
        @Override
        public void onCheckUpdateFinished(int errorCode, List<TMAppUpdateInfo> updateInfos) {
            results.add(new Object[] {errorCode, updateInfos});
        }
    };

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
        ApkUpdateManager.getInstance().init(RuntimeEnvironment.getApplication());
        TMAppUpdateInfo game = new TMAppUpdateInfo();
        game.packageName = "com.example.game";
        game.versionCode = 5;
        game.updateDownloadUrl = "https://dl.example.com/game.patch";
        game.patchAlgorithm = 1;
        BsEndpoints.apkUpdates.put(game.packageName, game);
    }

    @Test
    public void checkUpdateGivesEachPackagesUpdateInfo() throws Exception {
        TMAssistantSDK sdk = TMAssistantSDK.get();
        ApkUpdateManager.getInstance().registerListener(listener);
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(new ArrayList<String>());
        sdk.startAppUpdateByPkg(new ArrayList<String>(Arrays.asList("com.example.game", "com.example.none")));
        BsTestSupport.await("update info", 20000, () -> !results.isEmpty());
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        @SuppressWarnings("unchecked")
        List<TMAppUpdateInfo> infos = (List<TMAppUpdateInfo>) results.get(0)[1];
        assertEquals(1, infos.size());
        assertEquals("https://dl.example.com/game.patch", infos.get(0).updateDownloadUrl);
        assertEquals(5, infos.get(0).versionCode);
        BsTestSupport.await("update started", 5000, () -> sdk.getAppUpdateState(infos.get(0)) != null);
        assertEquals(TMAssistantDownloadTaskInfo.STATE_DOWNLOADING, sdk.getAppUpdateState(infos.get(0)).state);
        sdk.pauseAppUpdate(new ArrayList<TMAppUpdateInfo>(infos));
        assertEquals(TMAssistantDownloadTaskInfo.STATE_PAUSED, sdk.getAppUpdateState(infos.get(0)).state);

        ApkUpdateManager.getInstance().release();
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(Arrays.asList("com.example.game"));
        BsTestSupport.await("second check sent", 20000, () -> BsEndpoints.requests.size() >= 3);
        Thread.sleep(300);
        assertEquals(1, results.size());
    }

    @Test
    public void patchBuildsTheNewApk() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] oldApk = new byte[50000];
        new Random(1).nextBytes(oldApk);
        byte[] newApk = Arrays.copyOf(oldApk, 52000);
        newApk[100] = 7;
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, patch);
        File oldFile = new File(dir, "old.apk");
        File patchFile = new File(dir, "game.patch");
        Files.write(oldFile.toPath(), oldApk);
        Files.write(patchFile.toPath(), patch.toByteArray());

        TMAppUpdateInfo info = BsEndpoints.apkUpdates.get("com.example.game");
        File out = new File(dir, "new/game.apk");
        assertEquals(0, ApkUpdateManager.getInstance().patchNewApkByPath(oldFile.getPath(), patchFile.getPath(),
                out.getPath(), info));
        BsTestSupport.await("new apk", 10000, () -> out.length() == newApk.length);
        assertArrayEquals(newApk, Files.readAllBytes(out.toPath()));

        info.patchAlgorithm = 9;
        File other = new File(dir, "new/other.apk");
        ApkUpdateManager.getInstance().patchNewApkByPath(oldFile.getPath(), patchFile.getPath(), other.getPath(), info);
        Thread.sleep(300);
        assertFalse(other.exists());
        assertEquals(-1, ApkUpdateManager.getInstance().startPatchByPackage("com.example.missing",
                patchFile.getPath(), other.getPath(), info));
        assertNull(TMAssistantSDK.get().getAppUpdateState(info));
    }
}
