/*
 * Tests TencentDownloadManager against the stub server. The first test covers the URL prefix
 * check, using the cached prefix list while the server fails and then the list the server serves.
 * The second covers checkDownloadSuccess, which asks the server whether a finished download counts
 * and reports the result through onTaskDetected. The listener records those calls, and the tests
 * wait on that record.
 */
package com.tencent.bs.dl.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.SdkContext;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.jce.CheckIsTencentDownAppRequest;
import com.tencent.bs.dl.jce.TencentDownLoadSetting;
import com.tencent.bs.dl.listener.DownloadListenerHub;
import com.tencent.bs.dl.listener.DownloadStateListener;
import com.tencent.bs.network.cache.StructCache;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.jce.Request;
import com.tencent.bs.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.BsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DownloadCheckTest {
    /**
     * Copy-on-write, so await can iterate it while callbacks, which may arrive on another thread,
     * add to it.
     */
    private final List<DownloadInfo> verified = new CopyOnWriteArrayList<DownloadInfo>();
    private final DownloadStateListener listener = new DownloadStateListener() {
        public void onTaskStarted(DownloadInfo i) {
        }

        public void onTaskPaused(DownloadInfo i) {
        }

        // Only detection is recorded; the tests treat it as the sign that verification finished.
        public void onTaskDetected(DownloadInfo i) {
            verified.add(i);
        }

        public void onTaskFailed(DownloadInfo i) {
        }

        public void onTaskReceived(DownloadInfo i) {
        }
    };

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
        DownloadListenerHub hub = DownloadListenerHub.getInstance();
        // Replaced under the hub's lock; the field keeps the listener strongly reachable, so its
        // WeakReference stays set for the whole test.
        synchronized (hub.lock) {
            hub.globalListeners.clear();
            hub.globalListeners.add(new WeakReference<DownloadStateListener>(listener));
        }
    }

    private static DownloadInfo info(String url) {
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        return info;
    }

    private static boolean check(String url) {
        DownloadInfo info = info(url);
        TencentDownloadManager.getInstance().applyUrlCheck(info);
        return info.isTencentDownload();
    }

    @Test
    public void urlCheckUsesCachedThenServerPrefixes() throws Exception {
        StructCache.getInstance().save("KEY_TENCENT_DOWNLOAD_CFG",
                new TencentDownLoadSetting(new ArrayList<String>(Arrays.asList("https://cached.example.com/"))));
        // Server requests fail with HTTP 500, so the cached list stays in force.
        BsEndpoints.fault = "500";
        assertTrue(check("https://cached.example.com/a.apk"));
        assertFalse(check("https://dl.example.com/a.apk"));
        DownloadInfo cleared = info("https://cached.example.com/a.apk");
        cleared.setTencentDownload(false);
        // A matching URL does not set the flag: applyUrlCheck only clears it on a miss, so a flag
        // cleared beforehand stays false.
        TencentDownloadManager.getInstance().applyUrlCheck(cleared);
        assertFalse(cleared.isTencentDownload());

        BsEndpoints.fault = null;
        BsEndpoints.settings.put(2, JceSerializer.serialize(
                new TencentDownLoadSetting(new ArrayList<String>(Arrays.asList("https://dl.example.com/")))));
        // Dropping the singleton makes getInstance build a new manager, which fetches settings
        // type 2 from the now answering server.
        BsTestSupport.setStatic(TencentDownloadManager.class, "instance", null);
        TencentDownloadManager.getInstance();
        BsTestSupport.await("server prefixes", 20000, () -> check("https://dl.example.com/a.apk"));
        // The server list replaces the cached one rather than being merged with it, and is saved
        // under the same cache key.
        assertFalse(check("https://cached.example.com/a.apk"));
        assertEquals(Arrays.asList("https://dl.example.com/"), StructCache.getInstance()
                .load("KEY_TENCENT_DOWNLOAD_CFG", TencentDownLoadSetting.class).urlList);
    }

    private DownloadInfo downloaded(String pkg) {
        File file = new File(SdkContext.getInstance().getContext().getFilesDir(), pkg + ".apk");
        // The file holds 9 bytes ("apk bytes"), which the check records as fileSize.
        FileUtils.writeFile("apk bytes".getBytes(), file.getPath());
        DownloadInfo info = info("https://dl.example.com/" + pkg + ".apk?ticket=" + pkg);
        info.packageName = pkg;
        info.apkId = 11;
        info.filePath = file.getPath();
        info.savePath = file.getPath();
        return info;
    }

    @Test
    public void checkDownloadSuccessSetsTheFlagFromTheServer() throws Exception {
        // Listing the package makes the stub answer that it is a Tencent download.
        BsEndpoints.tencentApps.put("com.example.td", "");
        DownloadInfo td = downloaded("com.example.td");
        td.setTencentDownload(false);
        TencentDownloadManager.checkDownloadSuccess(td);
        BsTestSupport.await("verified", 20000, () -> verified.contains(td));
        assertTrue(td.isTencentDownload());
        assertEquals(32, td.phoneBrandCheckStr.length());
        assertEquals(9, td.fileSize);
        Request sent = BsEndpoints.requests.get(BsEndpoints.requests.size() - 1);
        // Key 7 of the request map carries the check request, built from the info's apkId and file
        // path.
        CheckIsTencentDownAppRequest req = JceSerializer.decode(sent.mpReq.get(7), CheckIsTencentDownAppRequest.class);
        assertEquals(11, req.apkid);
        assertEquals(td.filePath, req.fileSavePath);

        DownloadInfo other = downloaded("com.example.other");
        other.phoneBrandCheckStr = "old";
        TencentDownloadManager.checkDownloadSuccess(other);
        BsTestSupport.await("verified", 20000, () -> verified.contains(other));
        // An unlisted package clears the flag, and the old check string is replaced with an empty
        // one.
        assertFalse(other.isTencentDownload());
        assertEquals("", other.phoneBrandCheckStr);

        // No answer: verified after 3 s as it was.
        BsEndpoints.fault = "500";
        DownloadInfo failed = downloaded("com.example.failed");
        long start = System.currentTimeMillis();
        TencentDownloadManager.checkDownloadSuccess(failed);
        BsTestSupport.await("verified", 20000, () -> verified.contains(failed));
        assertTrue(failed.isTencentDownload());
        assertEquals("", failed.phoneBrandCheckStr);
        // The 3 s timer finds the check done and verifies nothing again.
        Thread.sleep(Math.max(0, 3500 - (System.currentTimeMillis() - start)));
        assertEquals(1, count(failed));
    }

    private int count(DownloadInfo info) {
        // Counts by identity, so other objects that may compare equal are not counted.
        int n = 0;
        for (DownloadInfo i : verified) {
            n += i == info ? 1 : 0;
        }
        return n;
    }
}
