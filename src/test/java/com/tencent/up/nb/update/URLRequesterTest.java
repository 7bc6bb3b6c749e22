/*
 * Tests URLRequester.getUrl, which takes a URL and a callback that receives a code and a body; get
 * turns each answer into one "code body" string. The cases cover a good reply, a redirect to
 * another protocol, a malformed URL, a long redirect chain, a request the server refuses, an empty
 * URL that getUrl rejects at once, and two requests in flight for the same URL.
 */
package com.tencent.up.nb.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tencent.up.nb.update.request.URLRequester;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class URLRequesterTest {
    private static final String HOST = "sdk.robot-service.example";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private static String get(String url) throws Exception {
        // A one-slot queue carries the callback's result to the test thread. poll waits up to 15
        // seconds and returns null if no answer came, which makes the caller's assertion fail.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        Thread main = Thread.currentThread();
        assertTrue(URLRequester.getUrl(url, (code, body) -> {
            // The callback must run on another thread. A failure of this assertion is thrown on
            // that thread, so the test sees it only as a missing result.
            assertNotSame(main, Thread.currentThread());
            result.add(code + " " + body);
        }));
        String r = result.poll(15, TimeUnit.SECONDS);
        return r;
    }

    @Test
    public void getUrl() throws Exception {
        String ok = get("https://" + HOST + "/native/pack/url?appKey=k&gameId=g1&openId=o1&system=Android");
        assertTrue(ok, ok.startsWith("0 {\"code\":0,\"useNB\":\"1\",\"packageUrl\":\"https://" + HOST + "/native/pack/NBPackage.zip\""));
        // a jump to another protocol is not followed: its target comes back
        assertEquals("302 https://" + HOST + "/native/pack/NBPackage.zip",
                get("http://" + HOST + "/native/pack/jump?n=0&to=https://" + HOST + "/native/pack/NBPackage.zip"));
        // A scheme of htp with a single slash is expected to give -101 and an empty body.
        assertEquals("-101 ", get("htp:/" + HOST + "/native/pack/url"));
        // Thirty redirects are expected to end in -102 rather than in a result.
        assertEquals("-102 ", get("http://" + HOST + "/native/pack/jump?n=30"));
        assertEquals("-103 ", get("https://" + HOST + "/native/pack/url?appKey=&gameId="));
        assertFalse(URLRequester.getUrl("", (code, body) -> { }));
    }

    @Test
    public void sameUrlTwice() throws Exception {
        // two callers of one URL in flight: each is told its own result
        String url = "http://" + HOST + "/native/pack/url?appKey=k&gameId=g1";
        // Each queue has room for two entries, so if a callback fired twice, add would not throw
        // on the second call.
        BlockingQueue<Integer> first = new ArrayBlockingQueue<>(2);
        BlockingQueue<Integer> second = new ArrayBlockingQueue<>(2);
        URLRequester.getUrl(url, (code, body) -> first.add(code));
        URLRequester.getUrl(url, (code, body) -> second.add(code));
        assertEquals(Integer.valueOf(0), first.poll(15, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(0), second.poll(15, TimeUnit.SECONDS));
    }
}
