/*
 * Exercises WeCGame and the bridge classes that native code calls, with each test starting from
 * reset statics and a fresh launch. The areas covered are the consent flow, permission-retry
 * rules, battery reporting, device queries, notch and full-screen handling, soft-keyboard events,
 * push and local notifications, deep links, and lifecycle forwarding. Native-side calls show up as
 * log messages under tags such as libgame, so many assertions compare ShadowLog messages in order.
 * glSync waits for the GL thread before the logs of work queued there are read.
 */
package com.tencent.tmgp.wec;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.app.ActivityManager;
import android.view.WindowManager;
import android.os.BatteryManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.slugsdk.webview.X5WebViewActivity;
import com.tencent.tmgp.wec.common.manager.NotificationReceiver;
import com.tencent.tmgp.wec.notifies.LocalNotificationIntentService;
import com.tencent.tmgp.wec.notifies.NotifyManager;
import com.tencent.tmgp.wec.util.WeiSheQuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.ext.CppCallJava;
import org.cocos2dx.ext.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static com.tencent.tmgp.wec.GameTestSupport.get;
import static com.tencent.tmgp.wec.GameTestSupport.idle;
import static com.tencent.tmgp.wec.GameTestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeCGameTest {
    @Before
    public void setUp() throws Exception {
        // The log is cleared so that ordered log assertions see only this test's messages. Tests
        // that call launch reset the statics a second time, which changes nothing.
        ShadowLog.clear();
        GameTestSupport.resetStatics();
    }

    /**
     * Returns the messages for one tag in the order they were logged, dropping level and
     * throwable.
     */
    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            out.add(i.msg);
        }
        return out;
    }

    /**
     * Queues a countdown on the GL thread and blocks until it runs. The tests rely on earlier
     * queued GL work having finished when this returns. The test fails if that takes longer than 5
     * seconds.
     */
    static void glSync(WeCGame game) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        game.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void consentDeclineConfirmBackAndLinks() throws Exception {
        launch(false);
        Dialog policy = PolicyDialog.dialog;
        TextView desc = policy.findViewById(R.id.DescTextView);
        // The description text holds exactly two clickable spans. The second one opens the privacy
        // page inside the dialog's web container, and the back view hides that container again.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(desc);
        assertEquals(View.VISIBLE, PolicyDialog.webContainer.getVisibility());
        assertEquals("https://policy.example/privacy.html", shadowOf(PolicyDialog.webView).getLastLoadedUrl());
        policy.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, PolicyDialog.webContainer.getVisibility());

        // confirmBtnView is the decline path: the policy dialog closes and the permission dialog
        // appears, with setup still not run.
        policy.findViewById(R.id.confirmBtnView).performClick();
        idle();
        assertFalse(policy.isShowing());
        assertTrue(PermissionDialog.dialog.isShowing());
        assertFalse((Boolean) get(WeCGame.class, "sHasInit"));

        // Confirming the permission dialog nulls its static reference and shows a new policy
        // dialog instance, so the user is asked again. Agreeing on that second dialog finally runs
        // setup.
        PermissionDialog.confirmButton.performClick();
        idle();
        assertNull(PermissionDialog.dialog);
        assertNotSame(policy, PolicyDialog.dialog);
        assertTrue(PolicyDialog.dialog.isShowing());
        PolicyDialog.cancelButton.performClick();
        idle();
        assertTrue((Boolean) get(WeCGame.class, "sHasInit"));
    }

    @Test
    public void deniedPermissionIsAskedAgainOnlyAfterTwoDays() throws Exception {
        WeCGame game = launch(true).get();
        ShadowActivity sa = shadowOf(game);
        // An agreed launch requests both permissions in one request.
        assertEquals(2, sa.getLastRequestedPermission().requestedPermissions.length);
        String phone = Manifest.permission.READ_PHONE_STATE;
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        SharedPreferences prefs = game.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);

        // Results for any request code other than 100 are ignored, so no denial time is stored.
        game.onRequestPermissionsResult(7, new String[]{phone}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.contains(phone + "_Time"));
        // For code 100, only denied permissions get a "<permission>_Time" timestamp of roughly
        // now; granted ones get none.
        game.onRequestPermissionsResult(100, new String[]{phone, storage}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(System.currentTimeMillis() - prefs.getLong(phone + "_Time", 0) < 60000);
        assertFalse(prefs.contains(storage + "_Time"));

        // Storage is now granted and the phone permission is denied with a rationale. A check
        // inside the waiting period then requests nothing, so the last request is still the same
        // object.
        shadowOf(game.getApplication()).grantPermissions(storage);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        Object before = sa.getLastRequestedPermission();
        game.checkPermission();
        assertSame(before, sa.getLastRequestedPermission());

        // Backdating the denial by 3 days (3*24*3600*1000 = 259,200,000 ms) puts it past the
        // waiting period. The next check asks for the phone permission alone.
        prefs.edit().putLong(phone + "_Time", System.currentTimeMillis() - 3L * 24 * 3600 * 1000).commit();
        game.checkPermission();
        assertEquals(phone, sa.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, sa.getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void batteryLevelAndStateThroughWeCGame() throws Exception {
        ActivityController<WeCGame> c = launch(true);
        // Level 50 on a scale of 200 gives 50*100/200 = 25 percent. A charging status maps to
        // state 2, and a full status to state 3.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        c.get().sendBroadcast(battery);
        idle();
        assertEquals(25, WeCGame.getBatteryLevel());
        assertEquals(2, WeCGame.getBatteryState());
        // putExtra changes the same Intent, so only the status differs between the two broadcasts.
        c.get().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertEquals(3, WeCGame.getBatteryState());
        // After destroy, both getters read 0 again.
        c.pause().stop().destroy();
        assertEquals(0, WeCGame.getBatteryLevel());
        assertEquals(0, WeCGame.getBatteryState());
    }

    @Test
    public void deviceQueriesForTheNativeGame() throws Exception {
        WeCGame game = launch(true).get();
        // idle() runs the main-looper work left by clipboardSetText before the text is read back.
        Device.clipboardSetText("copied");
        idle();
        assertEquals("copied", Device.clipboardGetText());
        assertEquals("1.0", Device.getVersionName());
        assertEquals("1", Device.getVersionCode());
        // The uid and the Google ad id are both 36 characters long. Repeated getAndroidId and
        // getXGPushToken calls must return equal values.
        assertEquals(36, Device.getUid().length());
        assertEquals(Device.getAndroidId(), Device.getAndroidId());
        // The IMEI reads as an empty string here. An unknown system property also yields an empty
        // string rather than null.
        assertEquals("", Device.getIMEI());
        assertEquals(36, Device.getGoogleAdid().length());
        assertEquals(WeCGame.getGoogleAdid(), Device.getGoogleAdid());
        assertTrue(Arrays.asList(Device.getProcessName()).contains("com.tencent.tmgp.wec"));
        assertEquals("com.tencent.tmgp.wec", Device.getPackageName());
        assertEquals(String.valueOf(game.getResources().getDisplayMetrics().widthPixels), Device.getDisplayWidth());
        assertEquals(Device.getXGPushToken(), Device.getXGPushToken());
        assertEquals("", Device.getSystemProp("no.such.property"));
        // installAPK returns false when the file is missing. For an existing file it returns true
        // and starts an activity whose intent carries the package-archive MIME type.
        assertFalse(Device.installAPK(game.getFilesDir() + "/missing.apk"));
        java.io.File apk = new java.io.File(game.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        assertTrue(Device.installAPK(apk.getPath()));
        assertEquals("application/vnd.android.package-archive", shadowOf(game.getApplication()).getNextStartedActivity().getType());
        // The permission-settings intent addresses this app through a package: URI.
        Device.openSystemPermissionSetting();
        assertEquals("package:com.tencent.tmgp.wec", shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
        // isSystemPermissionOpen(3) follows the RECORD_AUDIO grant, while 4 stays false even after
        // that grant.
        assertFalse(Device.isSystemPermissionOpen(3));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(Device.isSystemPermissionOpen(3));
        assertFalse(Device.isSystemPermissionOpen(4));

        assertTrue(CppCallJava.getAvailableStorageRootDirs().length > 0);
        // queryDNS answers with StubServer.IP for this host.
        assertEquals(stubserver.StubServer.IP, CppCallJava.queryDNS("report.example"));
        // getResouceIdentifier returns 0 when no resource has that name.
        assertEquals(R.layout.permissions, WeCGame.getResouceIdentifier("layout", "permissions"));
        assertEquals(0, WeCGame.getResouceIdentifier("layout", "none"));
        assertEquals("WeC", WeCGame.getAppName());
        View front = game.mFrontImage;
        // removeLaunchImage detaches the launch image from its parent and nulls mFrontImage once
        // the main looper runs.
        CppCallJava.removeLaunchImage();
        idle();
        assertNull(game.mFrontImage);
        assertNull(front.getParent());
    }

    @Test
    public void gRobotInitMakesTheGameThePanelHost() throws Exception {
        WeCGame game = launch(true).get();
        // setUp is also called in finally, so whatever state this test leaves in the grobot side
        // does not reach later tests.
        com.tencent.grobot.GrobotTestSupport.setUp();
        try {
            // After GRobotInit, the content root's first child has its default focus highlight
            // turned off.
            CppCallJava.GRobotInit();
            assertFalse(((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).getDefaultFocusHighlightEnabled());
            // the page SDK got the game too: a page url that is not http opens from it
            shadowOf(game).clearNextStartedActivities();
            // A non-http URL given to openUrl is started from the game activity as an ACTION_VIEW
            // intent with the URL as its data.
            com.tencent.up.nbsdk.NBAdapter.openUrl("market://details?id=x", "{}", "1");
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("market://details?id=x", view.getDataString());
        } finally {
            com.tencent.grobot.GrobotTestSupport.setUp();
        }
    }

    @Test
    public void notchMarginsAndFullScreenOnATallScreen() throws Exception {
        // On a 360 by 780 dp screen the game reports full-screen adaptation and a notch, with top
        // and bottom margins of 30.
        RuntimeEnvironment.setQualifiers("w360dp-h780dp");
        WeCGame game = launch(true).get();
        View decor = game.getWindow().getDecorView();
        assertTrue(Device.isAdapterAllScreen());
        assertTrue(Device.isNotchScreen());
        assertEquals(30, Device.getTopMargin());
        assertEquals(30, Device.getBottomMargin());
        // Launch sets these full-screen flags and short-edge cutout mode. Clearing the flags and
        // dispatching the change shows that a visibility listener sets them back.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        assertEquals(flags, decor.getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(flags, decor.getSystemUiVisibility());

        // A configuration change resets IsNotchScreenChecked so detection runs again on the next
        // query. Turning off full-screen adaptation leaves isNotchScreen true.
        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        assertFalse((Boolean) get(Device.class, "IsNotchScreenChecked"));
        Device.setAdapterAllScreen(false);
        assertFalse(Device.isAdapterAllScreen());
        assertTrue(Device.isNotchScreen());
    }

    @Test
    public void softKeyboardOpenAndCloseReachTheEngineOnTheGLThread() throws Exception {
        WeCGame game = launch(true).get();
        View decor = game.getWindow().getDecorView();
        // Doubling the decor height and then restoring it gives two global-layout passes. The
        // first is reported as the keyboard opening with the value 0.5, and the second as it
        // closing.
        int h = decor.getHeight();
        decor.layout(0, 0, decor.getWidth(), h * 2);
        game.getGLSurfaceView().getViewTreeObserver().dispatchOnGlobalLayout();
        decor.layout(0, 0, decor.getWidth(), h);
        game.getGLSurfaceView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Both keyboard events reach the engine on the GL thread, so glSync must run before the
        // libgame log is read.
        glSync(game);
        assertEquals(Arrays.asList("onSoftKeyboardShow 0.5", "onSoftKeyBoardHide"), logs("Cocos2dxEditBoxHelper"));
        assertTrue(logs("libgame").containsAll(Arrays.asList("Native.nativeOnSoftKeyboardOpened(0.500)", "Native.nativeOnSoftKeyboardClosed()")));
    }

    @Test
    public void pushPopupLocalAlarmAndNotificationClick() throws Exception {
        ActivityController<WeCGame> c = launch(true);
        WeCGame game = c.get();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push message that arrives while the activity is resumed posts no notification. After
        // pause, the next message does post one.
        XGPushManager.onMessage(new XGNotifaction(game, 5, "news", "in front"));
        assertEquals(0, shadowOf(nm).size());
        c.pause();
        XGPushManager.onMessage(new XGNotifaction(game, 6, "news", "behind"));
        assertEquals(1, shadowOf(nm).size());

        AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = PendingIntent.getBroadcast(game, 1, new Intent(game, NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, alarm);
        // The log is cleared here so that the cancelAll check only sees messages from stop and
        // restart.
        ShadowLog.clear();
        // Stop followed by restart must remove the alarm scheduled above for NotificationReceiver
        // and log the native cancelAll call.
        c.stop().restart();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertTrue(logs("libgame").contains("Jni.cancelAll()"));

        // The receiver posts notification id 1, and its content intent targets
        // LocalNotificationIntentService.
        new NotificationReceiver().onReceive(game, new Intent().putExtra("title", "t").putExtra("content", "c")
                .putExtra("com.tencent.tmgp.wec.notificationCodeKey", "code7").putExtra("com.tencent.tmgp.wec.actionDataKey", new byte[]{1, 2}));
        Intent click = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(LocalNotificationIntentService.class.getName(), click.getComponent().getClassName());
        click.putExtra("wec_push_click_data", "{\"page\":1}");
        // With the app process listed as cached, the service stores the code, action data and
        // click data in NotifyManager. It then starts WeCGame with the launcher category.
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo("com.tencent.tmgp.wec", 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
        Robolectric.buildIntentService(LocalNotificationIntentService.class, click).create().get().onHandleIntent(click);
        assertTrue(NotifyManager.fromIntent);
        assertEquals("code7", NotifyManager.notificationCode);
        assertArrayEquals(new byte[]{1, 2}, NotifyManager.actionData);
        assertEquals("{\"page\":1}", NotifyManager.clickData);
        Intent up = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(WeCGame.class.getName(), up.getComponent().getClassName());
        assertTrue(up.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void communityLinksReachTheNativeGame() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wec://open?weishequ=post42"));
        // The launch intent's weishequ value reaches the engine, and so does that of a later
        // browsable link that resolves to WeCGame. Of the two later intents without a weishequ
        // value, only one reaches the engine, as null.
        ActivityController<WeCGame> c = launch(true, view);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wec://open?weishequ=board-3")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(WeCGame.class.getName(), c.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        c.newIntent(link);
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wec://open?other=1")));
        c.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(Arrays.asList("Native.jumpWeiSheQu(post42)", "Native.jumpWeiSheQu(board-3)", "Native.jumpWeiSheQu(null)"), filter(logs("libgame"), "jumpWeiSheQu"));

        // WeiSheQuActivity finishes right after create. It forwards its routeInfo extra, or null
        // when that extra is absent, to the engine on the GL thread.
        assertTrue(Robolectric.buildActivity(WeiSheQuActivity.class, new Intent().putExtra("routeInfo", "route9")).create().get().isFinishing());
        Robolectric.buildActivity(WeiSheQuActivity.class, new Intent()).create();
        glSync(c.get());
        assertEquals(Arrays.asList("Native.WeiSheQuEvent(route9)", "Native.WeiSheQuEvent(null)"), filter(logs("libgame"), "WeiSheQuEvent"));

        // showWeiSheQu opens X5WebViewActivity with the URL, supportedOrientations 2 and a wxAppid
        // extra.
        CppCallJava.showWeiSheQu("https://community.example/home");
        Intent web = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://community.example/home", web.getStringExtra("url"));
        assertEquals(2, web.getIntExtra("supportedOrientations", 0));
        assertEquals("YOUR_WX_APP_ID", web.getStringExtra("wxAppid"));
    }

    @Test
    public void lifecycleIsForwardedToTheApolloEngine() throws Exception {
        ActivityController<WeCGame> c = launch(true);
        shadowOf(c.get()).callOnActivityResult(0, 1, new Intent());
        c.newIntent(new Intent());
        c.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // Initialize is logged once, and then each lifecycle callback is forwarded once in call
        // order. The activity result appears between the first resume and pause. The new intent
        // and the permission result go to the listener's log instead.
        c.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("Apollo.Initialize", "Apollo.OnStart", "Apollo.OnResume", "Apollo.OnActivityResult(0, 1)",
                "Apollo.OnPause", "Apollo.OnStop", "Apollo.OnRestart", "Apollo.OnStart", "Apollo.OnResume",
                "Apollo.OnPause", "Apollo.OnStop", "Apollo.OnDestroy"), logs("libapollo"));
        List<String> listener = logs("ApolloAppLifecycleListener");
        assertTrue(listener.contains("onNewIntent"));
        assertTrue(listener.contains("onRequestPermissionsResult: android.permission.RECORD_AUDIO Denied!"));
    }

    /**
     * Keeps matching messages in their logged order so whole lists can be compared.
     */
    static List<String> filter(List<String> all, String part) {
        List<String> out = new ArrayList<>();
        for (String s : all) {
            if (s.contains(part)) {
                out.add(s);
            }
        }
        return out;
    }
}
