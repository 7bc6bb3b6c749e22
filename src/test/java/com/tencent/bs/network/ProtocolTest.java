/*
 * Tests the SDK's request path against the stub server. Recorder subclasses BaseEngine to send any
 * JceStruct and queue each onFinished as {requestId, response, result}, and next waits for the
 * oldest entry and takes it. The tests cover typed replies and the error code for each injected
 * fault, as well as requests held while offline. They also cover the init and auth requests sent
 * ahead of a request with their ticket states, and GetSettingEngine's callbacks.
 */
package com.tencent.bs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.BsTestSupport;
import com.tencent.bs.dl.jce.TencentDownLoadSetting;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.engine.BaseEngine;
import com.tencent.bs.network.engine.GetSettingEngine;
import com.tencent.bs.network.jce.AuthFileItem;
import com.tencent.bs.network.jce.GetSettingsRequest;
import com.tencent.bs.network.jce.GetSettingsResponse;
import com.tencent.bs.network.jce.InitializeSdkReq;
import com.tencent.bs.network.jce.Request;
import com.tencent.bs.network.jce.SettingsCfg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.BsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** An engine as the SDK's own ones are: it sends a struct and records onFinished. */
    static class Recorder extends BaseEngine {
        /**
         * Blocking queue because onFinished may run on a thread other than the test's.
         */
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

        int post(JceStruct req) {
            return send(req);
        }

        @Override
        protected void onFinished(int requestId, JceStruct request, JceStruct response, int result) {
            results.add(new Object[] {requestId, response, result});
        }

        Object[] next(long ms) throws InterruptedException {
            BsTestSupport.await("onFinished", ms, () -> !results.isEmpty());
            // Not null here: await returned only once the queue had an entry, and the test is its
            // only consumer.
            return results.poll();
        }
    }

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
        // The stub answers settings type 2 with this serialized prefix list.
        BsEndpoints.settings.put(2, JceSerializer.serialize(
                new TencentDownLoadSetting(new ArrayList<String>(Arrays.asList("https://dl.example.com/")))));
    }

    private static GetSettingsRequest settingsRequest() {
        GetSettingsRequest req = new GetSettingsRequest();
        req.typeList = new ArrayList<Integer>(Arrays.asList(2));
        return req;
    }

    @Test
    public void sendGivesTypedReplyOrTheErrorCode() throws Exception {
        Recorder engine = new Recorder();
        int id = engine.post(settingsRequest());
        assertTrue(id > 0);
        Object[] r = engine.next(20000);
        assertEquals(id, r[0]);
        assertEquals(0, r[2]);
        GetSettingsResponse rsp = (GetSettingsResponse) r[1];
        assertEquals(2, rsp.settings.get(0).type);
        assertEquals("https://dl.example.com/",
                JceSerializer.decode(rsp.settings.get(0).cfg, TencentDownLoadSetting.class).urlList.get(0));

        // A null request is refused with -1 and queues no onFinished; otherwise the first fault
        // check below would read that entry instead.
        assertEquals(-1, engine.post(null));
        String[] faults = {"500", "short", "garbage", "notzlib"};
        // Pairs by index: fault 500 gives result 500, short gives -103, garbage gives -105,
        // notzlib gives -106.
        int[] codes = {500, -103, -105, -106};
        for (int i = 0; i < faults.length; i++) {
            BsEndpoints.fault = faults[i];
            engine.post(settingsRequest());
            Object[] failed = engine.next(20000);
            // The fault name labels a failing case; a failed result carries no response.
            assertEquals(faults[i], codes[i], failed[2]);
            assertEquals(null, failed[1]);
        }
        BsEndpoints.fault = null;
        engine.post(new GetNewRecmdIdBatchReq());
        // A command the stub does not answer ends with -107.
        assertEquals(-107, engine.next(20000)[2]);

        // Offline: held, and given up after 5 s.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: send still returns a positive id, and next waits 8 s so the 5 s
        // give-up has time to deliver -109.
        shadowOf(cm).setActiveNetworkInfo(null);
        int held = engine.post(settingsRequest());
        assertTrue(held > 0);
        Object[] late = engine.next(8000);
        assertEquals(held, late[0]);
        assertEquals(-109, late[2]);
    }

    @Test
    public void initAuthAndTicketStates() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "host.apk");
        // Writes a zip with four entries and points the application's sourceDir at it, so init
        // reads its key files from there.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"META-INF/CERT.RSA", "AndroidManifest.xml", "res/a.png", "classes.dex"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
                zip.closeEntry();
            }
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();

        Recorder engine = new Recorder();
        engine.post(settingsRequest());
        assertEquals(0, engine.next(20000)[2]);
        // The first recorded request is init, under key 1 of the request map, sent ahead of the
        // settings request.
        Request init = BsEndpoints.requests.get(0);
        InitializeSdkReq initReq = JceSerializer.decode(init.mpReq.get(1), InitializeSdkReq.class);
        List<String> names = new ArrayList<String>();
        for (AuthFileItem item : initReq.keyFileList) {
            names.add(item.fileName);
        }
        // Only these three entries are sent, in zip order; res/a.png is left out.
        assertEquals(Arrays.asList("META-INF/CERT.RSA", "AndroidManifest.xml", "classes.dex"), names);
        assertEquals("test-app-key", initReq.appKey);
        assertEquals(100, initReq.randNum);
        assertTrue(BsEndpoints.requests.get(1).mpReq.containsKey(4));

        // csTicketState 1: the reply still counts, and auth is sent again.
        BsEndpoints.nextTicketState.set(1);
        engine.post(settingsRequest());
        assertEquals(0, engine.next(20000)[2]);
        // Waits until exactly one recorded request carries key 0, the auth request.
        BsTestSupport.await("AuthSdk", 20000, () -> sent(0) == 1);

        // Tickets unknown to the server (state 2): init again, then the request goes through.
        BsEndpoints.tickets.clear();
        int id = engine.post(settingsRequest());
        Object[] r = engine.next(20000);
        assertEquals(id, r[0]);
        assertEquals(0, r[2]);
        // Key 1 twice: the first init and the one after the tickets were cleared.
        assertEquals(2, sent(1));

        // Init fails after the reset: the request is given up after 10 s.
        BsEndpoints.tickets.clear();
        BsEndpoints.fault = "noticket";
        id = engine.post(settingsRequest());
        // Waits 15 s so the 10 s give-up has time to arrive.
        r = engine.next(15000);
        assertEquals(id, r[0]);
        assertEquals(-109, r[2]);
    }

    /**
     * Counts recorded requests whose map has key cmd; a request with several keys counts once for
     * each key asked about.
     */
    private static int sent(int cmd) {
        int n = 0;
        for (Request r : BsEndpoints.requests) {
            n += r.mpReq.containsKey(cmd) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void settingsEngineDeliversSettingsOrError() throws Exception {
        // Holds Object because onSettings adds a list and onError adds an Integer result.
        final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
        GetSettingEngine.GetSettingCallback callback = new GetSettingEngine.GetSettingCallback() {
            @Override
            public void onSettings(int reqId, List<SettingsCfg> cfgList) {
                got.add(cfgList);
            }

            @Override
            public void onError(int reqId, int result) {
                got.add(result);
            }
        };
        GetSettingEngine engine = new GetSettingEngine();
        engine.setCallback(callback);
        // Types 2 and 7 are asked for; only type 2 is configured in the stub, so one cfg comes
        // back.
        assertTrue(engine.requestSettings(new ArrayList<Integer>(Arrays.asList(2, 7))) > 0);
        BsTestSupport.await("onSettings", 20000, () -> !got.isEmpty());
        @SuppressWarnings("unchecked")
        List<SettingsCfg> cfgs = (List<SettingsCfg>) got.poll();
        assertEquals(1, cfgs.size());
        assertNotNull(JceSerializer.decode(cfgs.get(0).cfg, TencentDownLoadSetting.class));

        BsEndpoints.fault = "500";
        engine.requestSettings(new ArrayList<Integer>(Arrays.asList(2)));
        BsTestSupport.await("onError", 20000, () -> !got.isEmpty());
        // HTTP 500 reaches onError as result 500.
        assertEquals(500, got.poll());
    }
}
