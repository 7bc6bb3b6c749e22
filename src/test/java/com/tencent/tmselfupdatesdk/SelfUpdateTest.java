/*
 * Tests the self-update flow. It checks which packages have updates against the test endpoints,
 * downloads those updates, pauses one download, reports a failed check, and builds a new APK from
 * a binary patch. Each test resets the download singletons and the engine context, reinitialises
 * ApkUpdateManager and registers a game package with patchAlgorithm 1. Results arrive through the
 * listener on other threads, so assertions poll with BsTestSupport.await.
 */
package com.tencent.tmselfupdatesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.SdkContext;
import com.tencent.bs.dl.storage.DownloadDirs;
import com.tencent.bs.network.sec.SecNative;
import com.tencent.download.db.HistoryTaskDb;
import com.tencent.download.db.ShareTaskDb;
import com.tencent.sdk.download.engine.DownloadEngine;
import com.tencent.sdk.download.manager.TaskManager;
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
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /**
     * Written from worker threads and read on the test thread, which is why a copy-on-write list
     * is used.
     */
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
        // Nulling these singletons and the engine context makes the next use create them again
        // with this test's application.
        for (Class<?> c : new Class<?>[] {TaskManager.class, HistoryTaskDb.class, ShareTaskDb.class}) {
            BsTestSupport.setStatic(c, "instance", null);
        }
        BsTestSupport.setStatic(DownloadEngine.class, "context", null);
        ApkUpdateManager.getInstance().init(RuntimeEnvironment.getApplication());
        TMAppUpdateInfo game = new TMAppUpdateInfo();
        game.packageName = "com.example.game";
        game.versionCode = 5;
        game.updateDownloadUrl = "http://dl.wec.test/dl/slow/game.apk";
        game.patchAlgorithm = 1;
        BsEndpoints.apkUpdates.put(game.packageName, game);
    }

    @Test
    public void checkUpdateGivesEachPackagesUpdateInfo() throws Exception {
        // The game APK is 300 KiB of random bytes and the tool APK is 4000 KiB. The larger
        // download is still running when the game one succeeds, which lets the test pause it
        // partway.
        byte[] gameApk = new byte[300 * 1024];
        new Random(2).nextBytes(gameApk);
        StubServer.putFile("/dl/game.apk", gameApk);
        StubServer.putFile("/dl/tool.apk", new byte[4000 * 1024]);
        TMAppUpdateInfo tool = new TMAppUpdateInfo();
        tool.packageName = "com.example.tool";
        tool.versionCode = 2;
        tool.updateDownloadUrl = "http://dl.wec.test/dl/slow/tool.apk";
        BsEndpoints.apkUpdates.put(tool.packageName, tool);
        TMAssistantSDK sdk = TMAssistantSDK.get();
        // No update state exists for a package before its update starts.
        assertNull(sdk.getAppUpdateState(tool));
        ApkUpdateManager.getInstance().registerListener(listener);
        // The empty package list produces no listener result. The later call produces the one
        // result that is expected.
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(new ArrayList<String>());
        // com.example.none has no endpoint entry, so only two infos return, with game first.
        sdk.startAppUpdateByPkg(new ArrayList<String>(Arrays.asList("com.example.game", "com.example.tool", "com.example.none")));
        BsTestSupport.await("update info", 20000, () -> !results.isEmpty());
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
        @SuppressWarnings("unchecked")
        List<TMAppUpdateInfo> infos = (List<TMAppUpdateInfo>) results.get(0)[1];
        assertEquals(2, infos.size());
        assertEquals("http://dl.wec.test/dl/slow/game.apk", infos.get(0).updateDownloadUrl);
        assertEquals(5, infos.get(0).versionCode);
        BsTestSupport.await("update started", 5000, () -> sdk.getAppUpdateState(infos.get(0)) != null);
        assertEquals(TMAssistantDownloadTaskInfo.STATE_DOWNLOADING, sdk.getAppUpdateState(infos.get(0)).state);
        BsTestSupport.await("update downloaded", 20000,
                () -> sdk.getAppUpdateState(infos.get(0)).state == TMAssistantDownloadTaskInfo.STATE_SUCCEED);
        File dir = new File(DownloadDirs.getDownloadDir());
        assertArrayEquals(gameApk, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        assertEquals(TMAssistantDownloadTaskInfo.STATE_DOWNLOADING, sdk.getAppUpdateState(infos.get(1)).state);
        // Pausing leaves only tool.apk.tmp on disk and no final tool.apk.
        sdk.pauseAppUpdate(new ArrayList<TMAppUpdateInfo>(infos.subList(1, 2)));
        assertEquals(TMAssistantDownloadTaskInfo.STATE_PAUSED, sdk.getAppUpdateState(infos.get(1)).state);
        assertTrue(new File(dir, "tool.apk.tmp").exists() && !new File(dir, "tool.apk").exists());

        // with the manifest's empty app key the check fails to the listener, and the thread goes on
        SdkContext.getInstance().setConfig("app_key", "");
        // The cached SecNative instance is cleared so that the next check cannot reuse one built
        // before the key changed. The failure arrives as code -1 with null infos.
        BsTestSupport.setStatic(SecNative.class, "sInstance", null);
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(Arrays.asList("com.example.game"));
        BsTestSupport.await("failed check", 5000, () -> results.size() == 2);
        assertEquals(-1, results.get(1)[0]);
        assertNull(results.get(1)[1]);
        // The key is restored so the checks after this one can succeed.
        SdkContext.getInstance().setConfig("app_key", "test-app-key");

        // After release, a new check still reaches the endpoints, but the listener receives
        // nothing; the count stays at 2 after a short wait.
        ApkUpdateManager.getInstance().release();
        int sent = BsEndpoints.requests.size();
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(Arrays.asList("com.example.game"));
        BsTestSupport.await("second check sent", 20000, () -> BsEndpoints.requests.size() > sent);
        Thread.sleep(300);
        assertEquals(2, results.size());
    }

    @Test
    public void patchBuildsTheNewApk() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] oldApk = new byte[50000];
        new Random(1).nextBytes(oldApk);
        // copyOf pads with zeros, so the new APK is the old one plus 2000 zero bytes, with byte
        // 100 changed; jbsdiff builds the patch between them.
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
        // The call returns 0 at once and writes the output afterwards, so the test waits until the
        // file length matches.
        assertEquals(0, ApkUpdateManager.getInstance().patchNewApkByPath(oldFile.getPath(), patchFile.getPath(),
                out.getPath(), info));
        BsTestSupport.await("new apk", 10000, () -> out.length() == newApk.length);
        assertArrayEquals(newApk, Files.readAllBytes(out.toPath()));

        // With patchAlgorithm 9, no output file appears. startPatchByPackage returns -1 for
        // com.example.missing.
        info.patchAlgorithm = 9;
        File other = new File(dir, "new/other.apk");
        ApkUpdateManager.getInstance().patchNewApkByPath(oldFile.getPath(), patchFile.getPath(), other.getPath(), info);
        Thread.sleep(300);
        assertFalse(other.exists());
        assertEquals(-1, ApkUpdateManager.getInstance().startPatchByPackage("com.example.missing",
                patchFile.getPath(), other.getPath(), info));
    }
}
