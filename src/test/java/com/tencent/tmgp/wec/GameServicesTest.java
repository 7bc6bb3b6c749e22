/*
 * Robolectric tests for the game's service pieces: the in-game web view launcher and share
 * activity, the offline cache service, the sentry report poster, the screen recorder checks, the
 * parcelable time-stamp models, the exported entry activities, licence authentication, and reading
 * the platform channel from the APK comment. setUp clears logs, resets statics through
 * GameTestSupport and starts the stub server. The server's received map keeps posted bodies per
 * path, and logs(tag) returns logged messages for a tag. Tests compare both with exact expected
 * text. await polls a condition every 20 ms and fails after 10 s.
 */
package com.tencent.tmgp.wec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqgamemi.api.TimeStampPriority;
import com.tencent.qqgamemi.api.model.CollectionVideoTimeStamp;
import com.tencent.qqgamemi.api.model.ShortVideoTimeStamp;
import com.tencent.qqgamemi.api.model.SpeedShortVideoTimeStamp;
import com.tencent.qqgamemi.api.model.TimePair;
import com.tencent.qqgamemi.api.model.VideoInfo;
import com.tencent.slugsdk.webview.OfflineCacheService;
import com.tencent.slugsdk.webview.SentryReporter;
import com.tencent.slugsdk.webview.SlugJumpShareActivity;
import com.tencent.slugsdk.webview.WebViewLauncher;
import com.tencent.slugsdk.webview.X5WebViewActivity;
import com.tencent.tmgp.wec.util.PlatformChannelUtil;
import com.tencent.tmgp.wec.util.ScreenRecorderUtils;
import com.tencent.ytcommon.auth.Auth;
import com.tencent.ytcommon.facade.AuthBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

import static com.tencent.tmgp.wec.WeCGameTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        GameTestSupport.resetStatics();
        StubServer.start();
    }

    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the timeout, so a condition that is already true returns
        // at once.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void inGameWebViewAndShare() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Of the two app ids, only the first reaches the intent, as qqAppid; gdtAppid stays unset,
        // and isWXInstalled comes out false in this environment.
        WebViewLauncher.openInGameCommunityWithBackground(host, "https://community.example/p", 1, "qq", "wx", WeCGame.class.getName(), true, "#102030");
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("qq", it.getStringExtra("qqAppid"));
        assertNull(it.getStringExtra("gdtAppid"));
        assertFalse(it.getBooleanExtra("isWXInstalled", true));
        X5WebViewActivity web = Robolectric.buildActivity(X5WebViewActivity.class, it).setup().get();
        android.view.ViewGroup content = web.findViewById(android.R.id.content);
        // The activity puts its web view as the first child of the content view and loads the url
        // from the intent into it.
        assertEquals("https://community.example/p", shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, web.getRequestedOrientation());
        // Finishing the activity starts the class name given to the launcher, so the player
        // returns to the game.
        web.finish();
        assertEquals(WeCGame.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // An empty url makes the activity finish during create.
        assertTrue(Robolectric.buildActivity(X5WebViewActivity.class, new Intent().putExtra("url", "")).create().get().isFinishing());

        Intent share = new Intent().putExtra("title", "T").putExtra("desc", "D").putExtra("thumbData", new byte[3])
                .putExtra("thumbDataLen", 3).putExtra("messageExt", "ext");
        // A share intent with every extra finishes at once and sends one message.
        assertTrue(Robolectric.buildActivity(SlugJumpShareActivity.class, share).create().get().isFinishing());
        // A title-only intent also finishes, but sends nothing: the log check below expects
        // exactly one message.
        assertTrue(Robolectric.buildActivity(SlugJumpShareActivity.class, new Intent().putExtra("title", "T")).create().get().isFinishing());
        List<String> sent = logs("WGPlatform");
        assertEquals(1, sent.size());
        // thumb=3/3 is the thumbnail array length next to the thumbDataLen extra.
        assertEquals("WGSendToWeixin title=T desc=D tag=MSG_friend_exceed thumb=3/3 ext=ext openId=null", sent.get(0));
    }

    @Test
    public void offlineCacheSyncsListedFilesAndPrunesTheRest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] a = "console.log(1)".getBytes(StandardCharsets.UTF_8);
        StubServer.putFile("/offline/pkg/a.js", a);
        StubServer.putFile("/offline/pkg/b.css", "body{}".getBytes(StandardCharsets.UTF_8));
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ingameOfflinePackage");
        assertTrue(dir.mkdirs());
        // The cached name is the MD5 of the full resource url plus "_a.js". Writing "stale" into
        // it first forces the sync to overwrite it with the served content.
        File aFile = new File(dir, StubServer.md5("https://offline.example/offline/pkg/a.js".getBytes()) + "_a.js");
        Files.write(aFile.toPath(), "stale".getBytes());
        // old.js is not in the served config, so the sync must delete it.
        File old = new File(dir, "old.js");
        Files.write(old.toPath(), "x".getBytes());

        // The process list gets an entry with the cache process's name and this pid, the same pid
        // the test later expects to see killed.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(
                new android.app.ActivityManager.RunningAppProcessInfo("com.tencent.tmgp.wec:ingame_inner_webview_cache", android.os.Process.myPid(), null)));
        ServiceController<OfflineCacheService> sc = Robolectric.buildService(OfflineCacheService.class,
                new Intent().putExtra("configUrl", "https://offline.example/offline/config.json?maxAge=600"));
        sc.create().startCommand(0, 1);
        // The service stops itself after syncing, then the process is killed. Three entries are
        // left in the directory, and old.js is gone.
        await(() -> shadowOf(sc.get()).isStoppedBySelf());
        assertEquals("console.log(1)", new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8));
        assertFalse(old.exists());
        await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(3, dir.list().length);
        // The maxAge from the config url's query string is kept in the shared preferences.
        assertEquals("600", app.getSharedPreferences("X5WebViewOfflineCacheCore", 0).getString("maxAge", null));

        // Earlier reports are removed so the wait below sees only the report from this failed run.
        StubServer.received.remove("/gingame/report/sentry");
        ServiceController<OfflineCacheService> bad = Robolectric.buildService(OfflineCacheService.class,
                new Intent().putExtra("configUrl", "https://offline.example/offline/missing.json"));
        bad.create().startCommand(0, 1);
        await(() -> shadowOf(bad.get()).isStoppedBySelf());
        await(() -> StubServer.received.containsKey("/gingame/report/sentry"));
        // A failed config fetch stops the service and posts a sentry report, but leaves the cached
        // a.js in place.
        assertTrue(aFile.exists());
    }

    @Test
    public void sentryReportIsPostedToTheReportServer() throws Exception {
        StubServer.received.remove("/gingame/report/sentry");
        SentryReporter.sendReport("E1", "bad page", "https://x.example/page?id=1");
        // The body is read right after sendReport returns, so the post has finished by then.
        String body = new String(StubServer.received.get("/gingame/report/sentry").get(0), StandardCharsets.UTF_8);
        // The data field is the url with '?' and '=' encoded, then the message with '+' for a
        // space, then the id, all separated by '|'.
        assertTrue(body, body.startsWith("business=sdk&data=https://x.example/page%3Fid%3D1|bad+page|E1|"));
    }

    @Test
    public void screenRecorderChecksStartStopAndQuality() throws Exception {
        WeCGame game = GameTestSupport.launch(true).get();
        // Launching the game starts an activity for result with request code 100.
        assertEquals(100, shadowOf(game).getNextStartedActivityForResult().requestCode);
        ScreenRecorderUtils.startRecorder();
        // Calling startRecorder before initialized starts no capture activity.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        ScreenRecorderUtils.initialized();
        ScreenRecorderUtils.checkSDKFeature();
        ScreenRecorderUtils.checkSDKPermission();
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ScreenRecorderUtils.checkSDKPermission();
        List<String> natives = logs("libgame");
        // Only the recorder's calls into the libgame log are kept. They show the feature check
        // true, then the permission check false until RECORD_AUDIO is granted, then true.
        natives.removeIf(n -> !n.startsWith("ScreenRecorderUtils."));
        assertEquals(java.util.Arrays.asList("ScreenRecorderUtils.onSDKFeatureChecked(true)", "ScreenRecorderUtils.onSDKPermissionChecked(false)",
                "ScreenRecorderUtils.onSDKPermissionChecked(true)"), natives);

        ScreenRecorderUtils.enableHighQuality(true);
        ScreenRecorderUtils.startRecorder();
        ShadowActivity.IntentForResult capture = shadowOf(game).getNextStartedActivityForResult();
        // Cancelling the capture request is logged as refused, and stopping afterwards is logged
        // as not recording.
        shadowOf(game).callOnActivityResult(capture.requestCode, Activity.RESULT_CANCELED, null);
        ScreenRecorderUtils.stopRecorder();
        assertTrue(logs("GameJoyAssistant").containsAll(java.util.Arrays.asList("video quality High", "screen capture refused", "stopRecorder: not recording")));
    }

    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T roundTrip(T p) throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(p, 0);
        // The parcel is rewound to 0 so the read starts at what was just written.
        parcel.setDataPosition(0);
        return (T) parcel.readParcelable(p.getClass().getClassLoader());
    }

    @Test
    public void timeStampModelsSurviveAParcelRoundTrip() throws Exception {
        ShortVideoTimeStamp s = roundTrip(new ShortVideoTimeStamp("/v.mp4", 10, 20, TimeStampPriority.None));
        assertEquals(20, s.endTime);
        assertEquals(TimeStampPriority.None, s.priority);
        assertEquals("/v.mp4", s.videoInfo.path);
        // A ShortVideoTimeStamp built from just two times still comes back with priority None.
        SpeedShortVideoTimeStamp sp = roundTrip(new SpeedShortVideoTimeStamp(new ShortVideoTimeStamp(1, 2), 2f));
        assertEquals(TimeStampPriority.None, sp.shortVideoTimeStamp.priority);
        assertEquals(2f, sp.speed, 0f);
        CollectionVideoTimeStamp c = roundTrip(new CollectionVideoTimeStamp(new TimePair[]{new TimePair(1, 2), new TimePair(3, 4)}, new VideoInfo("/c.mp4")));
        // toString puts the pairs one after another with no separator.
        assertEquals("CollectionVideoTimeStamp{timePairs=[TimePair{startTime=1, endTime=2}TimePair{startTime=3, endTime=4}], videoInfo=VideoInfo{path=/c.mp4}}", c.toString());
    }

    @Test
    public void weChatEntriesAreDeclaredAndClose() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both entry activity classes must be exported in the manifest and must finish as soon as
        // they are created.
        for (Class<? extends Activity> cls : java.util.Arrays.asList(com.tencent.tmgp.wec.wxapi.WXEntryActivity.class, com.tencent.tmgp.wectest.wxapi.WXEntryActivity.class)) {
            assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).exported);
            assertTrue(Robolectric.buildActivity(cls).create().get().isFinishing());
        }
    }

    @Test
    public void licenceServerRefusesAndTheRefusalIsKept() throws Exception {
        StubServer.received.remove("/ytcommon/auth");
        AuthBridge.authenticate(RuntimeEnvironment.getApplication(), "key1", 7, true);
        // Waits until the result leaves NOT_CHECKED. The stub answers 403, which is kept as the
        // result, leaves the app unauthorised and is logged; the posted JSON carries the app key.
        await(() -> Auth.getResult() != Auth.NOT_CHECKED);
        assertEquals(Auth.getMessage(), 403, Auth.getResult());
        assertFalse(Auth.isAuthorized());
        assertTrue(logs("YTAuth").contains("licence refused: HTTP 403"));
        assertTrue(new String(StubServer.received.get("/ytcommon/auth").get(0), StandardCharsets.UTF_8).contains("\"appKey\":\"key1\""));
    }

    @Test
    public void platformChannelComesFromTheApkComment() throws Exception {
        WeCGame game = GameTestSupport.launch(true).get();
        File apk = new File(game.getFilesDir(), "base.apk");
        // Writes a minimal zip as the APK and points sourceDir at it. With no comment the channel
        // is 0.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.closeEntry();
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(0, PlatformChannelUtil.getPlatformChannelDetal());
        // Rewriting the same file with the "channel_yyb" comment changes the result to 1, so the
        // comment is read again on each call.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.closeEntry();
            z.setComment("channel_yyb");
        }
        assertEquals(1, PlatformChannelUtil.getPlatformChannelDetal());
    }
}
