/*
 * Drives DownloadTask against the in-process StubServer. The cases are a download resumed from a
 * partial temp file, a chain of redirects, a server that ignores Range, the failure codes for too
 * many redirects, a missing file, an unknown host and a refused connection, and a fetch through a
 * WAP proxy. Each run gets a fresh DownloadInfo, and a finished run must leave a file equal to the
 * package bytes the server holds. tearDown resets ParamManager's context and HttpClientUtil's
 * static proxy hosts, because these outlive a single test.
 */
package com.tencent.up.nb.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.task.DownloadTask;
import com.tencent.up.nb.update.download.util.HttpClientUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.GrobotEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static final String BASE = "http://sdk.robot-service.example/native/pack/";
    private byte[] pkg;
    private File dir;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The expected bytes come from the same entry StubServer serves as the package, so a
        // finished download can be compared byte for byte.
        pkg = StubServer.files.get(GrobotEndpoints.PACKAGE_PATH);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        ParamManager.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ParamManager.setContext(null);
        // The proxy hosts are static fields. Resetting them from the http.proxyHost property keeps
        // wapProxy's setting from reaching later tests.
        HttpClientUtil.mProxyHost = System.getProperty("http.proxyHost");
        HttpClientUtil.mCTProxyHost = HttpClientUtil.mProxyHost;
    }

    /** Downloads url, resuming from the first 'partial' bytes of the package left in the temp file. */
    private DownloadInfo exec(String url, int partial) throws Exception {
        // nanoTime in the name gives every call its own target file, so a file left by an earlier
        // call is never mistaken for this call's partial data.
        DownloadInfo info = new DownloadInfo(url, new File(dir, "p" + System.nanoTime() + ".zip").getPath());
        if (partial > 0) {
            // Seeds the temp file with the first 'partial' bytes and records that count as
            // received. With partial 100, the file holds package bytes 0 to 99 before exec.
            Files.write(new File(info.mTempFileName).toPath(), Arrays.copyOf(pkg, partial));
            info.mReceivedBytes = partial;
        }
        new DownloadTask(info).exec(dir.getPath());
        return info;
    }

    private void assertDone(DownloadInfo info) throws Exception {
        // The failure code is the assertion message, so a failed run shows its code next to the
        // unexpected status.
        assertEquals(info.mDownloadFailedErrCode, 4, info.mStatus);
        assertArrayEquals(pkg, Files.readAllBytes(new File(info.mFileName).toPath()));
    }

    @Test
    public void resumeAndRedirect() throws Exception {
        assertDone(exec(BASE + "NBPackage.zip", 100));
        // six redirects are followed and recorded
        DownloadInfo jumped = exec(BASE + "jump?n=5", 0);
        assertDone(jumped);
        // split takes a regex, so the '|' separator is escaped.
        assertEquals(6, jumped.mJumpURL.split("\\|").length);
        // a server that ignores Range: the whole file again from 0
        assertDone(exec(BASE + "plain/NBPackage.zip", 100));
    }

    @Test
    public void errors() throws Exception {
        // n=6 is one redirect more than the n=5 case that succeeds, and it is expected to end in
        // status 5 with code 709.
        DownloadInfo info = exec(BASE + "jump?n=6", 0);
        assertEquals(5, info.mStatus);
        assertEquals(709, info.mDownloadFailedErrCode);
        assertEquals(606, exec(BASE + "missing.zip", 0).mDownloadFailedErrCode);
        // Names under .invalid never resolve, so this case reaches the unknown-host path.
        assertEquals(603, exec("http://nowhere.robot-service.invalid/p.zip", 0).mDownloadFailedErrCode);
        DownloadInfo refused = new DownloadInfo("http://sdk.robot-service.example:1/p.zip", new File(dir, "r.zip").getPath());
        // mRetryCnt is set to MAX_RETRY before exec, so the test expects the refused connection on
        // port 1 to end with 601 within this single exec call.
        refused.mRetryCnt = DownloadInfo.MAX_RETRY;
        new DownloadTask(refused).exec(dir.getPath());
        assertEquals(601, refused.mDownloadFailedErrCode);
    }

    @Test
    public void wapProxy() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network whose extra info is cmwap. In that
        // case the download is expected to go through HttpClientUtil.mProxyHost.
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wap).setExtraInfo("cmwap");
        shadowOf(cm).setActiveNetworkInfo(wap);
        // The proxy host is the stub server itself, which serves the package under the path that
        // follows.
        HttpClientUtil.mProxyHost = StubServer.IP;
        // the host is known only to the proxy
        assertDone(exec("http://wap-only.robot-service.invalid/native/pack/NBPackage.zip", 0));
    }
}
