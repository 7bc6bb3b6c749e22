/*
 * Drives the robot panel end to end under Robolectric. Each test resets the SDK's static state,
 * hands a host activity to GRobot and asks it to show the panel, then builds GRobotActivity from
 * the intent the host started. Helpers find the NBView by its tag in the panel window and wait for
 * its first child, a HippyRootView. They can also reach NBView's private engine field to call the
 * page-side modules directly. Assertions read stored preferences, the package files on disk,
 * system-bar flags, the calls logged under the native log tag, and how views and services are torn
 * down on close. setActivity must come before showNativeView, and every wait pumps the main
 * looper.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.view.NBView;
import com.tencent.up.nbsdk.EnterManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.GrobotEndpoints;

@RunWith(RobolectricTestRunner.class)
public class GRobotPanelTest {
    /**
     * Game activity built fresh before each test, with an edit box and the game surface in its
     * content.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Runs before the host is built so the stub server answers and no application, loader or
        // parameter singleton is left over from an earlier test.
        GrobotTestSupport.setUp();
        host = GrobotTestSupport.host();
    }

    /** What the game does: register the host, then show the panel; returns the panel activity once its page is up. */
    private ActivityController<GRobotActivity> open(String gameParam) throws Exception {
        GRobot.setActivity(host);
        GRobot.showNativeView(gameParam);
        // The start may be posted to the main looper, so this polls until the shadow reports a
        // started intent; getNextStartedActivity also takes it off the queue, so a second open
        // sees only its own intent.
        Intent intent = GrobotTestSupport.waitFor(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(GRobotActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the panel through create, start and resume, so its page begins loading
        // before page() starts polling.
        return Robolectric.buildActivity(GRobotActivity.class, intent).setup();
    }

    private static HippyRootView page(Activity panel) throws Exception {
        // Returns null while the tagged view is missing, is not an NBView or has no child yet,
        // which keeps waitFor polling; once it has a child, the first one is cast to
        // HippyRootView.
        return GrobotTestSupport.waitFor(() -> {
            View nb = panel.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG);
            return nb instanceof NBView && ((ViewGroup) nb).getChildCount() > 0 ? (HippyRootView) ((ViewGroup) nb).getChildAt(0) : null;
        });
    }

    @Test
    public void openPanel() throws Exception {
        ActivityController<GRobotActivity> panel = open(GrobotTestSupport.GAME_PARAM);
        HippyRootView root = page(panel.get());
        assertEquals("GRobotSDK", root.getComponentName());
        assertTrue(GRobot.isShowing());
        // The stored values are derived from GAME_PARAM: gameId g100 is kept as is, and the
        // account id "o200_r1" joins openId o200 and roleId r1 with an underscore.
        GRobotApplication app = GRobotApplication.getInstance();
        assertEquals("g100", app.getGameParam().gameId);
        assertEquals(6, app.getLoginInfo().ticketType);
        assertEquals("o200_r1", app.getAccountId());
        assertEquals(GrobotTestSupport.GAME_PARAM, host.getSharedPreferences("XIAOYUE_PREF", Context.MODE_PRIVATE)
                .getString("XIAOYUE_PREF_GAME_PARAMETERS", null));
        // The second preference file is expected to hold "1.0.0_g100", a value that ends with the
        // game id.
        assertEquals("1.0.0_g100", host.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE).getString("YOUR_BUGLY_APP_ID", null));
        File pkg = new File(NBLoader.getInstance(host).getNBInfo().filePath);
        assertTrue(new File(pkg, "index.android.jsbundle").isFile() && new File(pkg, "module_config.json").isFile());
        // the bars hide again when the system shows them
        panel.get().getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        assertTrue((panel.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // "" reuses the parameters; the package in place needs no download
        XYEnterManager.closeMainView();
        // The panel must be fully gone before the second open, or showNativeView could act on the
        // showing panel instead of starting a new one.
        GrobotTestSupport.waitFor(() -> !GRobot.isShowing());
        page(open("").get());
        // The second open must find the package already unpacked and log "package in place" rather
        // than fetch it again.
        assertTrue(GrobotTestSupport.logged("NBLoader", "package in place"));
        assertEquals("g100", GRobotApplication.getInstance().getGameParam().gameId);
    }

    @Test
    public void openPanelAsH5() throws Exception {
        // With this endpoint value the server sends the client to the web page instead of the
        // native page, so no panel page appears.
        GrobotEndpoints.useNB = "2";
        open(GrobotTestSupport.GAME_PARAM);
        // Takes the first native call that starts with openActionResult and yields null until one
        // is logged.
        String call = GrobotTestSupport.waitFor(() -> GrobotTestSupport.nativeCalls().stream()
                .filter(c -> c.startsWith("openActionResult")).findFirst().orElse(null));
        // Expects code 1008 and a page address that carries appKey, gameId g100 and openId o200
        // from GAME_PARAM.
        assertEquals("openActionResult(1008,https://sdk.robot-service.example/h5/index.html?appKey=xiaoyue&gameId=g100&openId=o200)", call);
        assertFalse(GRobot.isShowing());
    }

    @Test
    public void openWithoutParameters() throws Exception {
        // a first init with "" and nothing stored sets up without parameters
        GRobotApplication.getInstance().init(host, "");
        assertNull(GRobotApplication.getInstance().getGameParam());
        // "null" with nothing stored: the panel closes and says so
        ActivityController<GRobotActivity> panel = open("null");
        // The literal string "null", with no parameters stored, makes the panel finish itself and
        // report onGRobotClose() to the native side.
        GrobotTestSupport.waitFor(() -> GrobotTestSupport.nativeCalls().contains("onGRobotClose()"));
        assertTrue(panel.get().isFinishing());
        assertFalse(GRobot.isShowing());
    }

    @Test
    public void relays() throws Exception {
        ActivityController<GRobotActivity> panel = open(GrobotTestSupport.GAME_PARAM);
        page(panel.get());
        // Each relay below must reach the native log exactly once and in call order. The two
        // page-module calls then append urlCallback and reportEvent at the end.
        GRobot.urlCallback("grobot://share?x=1");
        GRobot.onStartRecord();
        GRobot.onStopRecord(3);
        GRobot.onGRobotShow();
        GRobot.onGRobotClose();
        GRobot.OnSpeechToText("hello", 0);
        com.tencent.mtt.hippy.HippyEngine engine = engine(panel.get());
        // what the page calls
        engine.getModule(com.tencent.up.nb.modules.JsCommonModule.class).callNativeAction("grobot://close");
        engine.getModule(com.tencent.up.nb.modules.JsCommonModule.class).reportEventLog("open", "{\"from\":1}");
        assertEquals(java.util.Arrays.asList("urlCallback(grobot://share?x=1)", "startRecord()", "stopRecord(3)",
                "onGRobotShow()", "onGRobotClose()", "urlCallback(grobot://close)", "reportEvent(open,{\"from\":1})"),
                GrobotTestSupport.nativeCalls());
        // Speech-to-text goes the other way: it is delivered to the page as an engine event whose
        // map holds the text and the code, not logged as a native call.
        assertTrue(engine.getEvents().contains("onSpeechToText:{result=hello, code=0}"));
    }

    private static com.tencent.mtt.hippy.HippyEngine engine(Activity panel) throws Exception {
        // Callers run page() first, because Field.get on a null view throws for an instance field
        // like mHippyEngine.
        View nb = panel.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG);
        // Reads the engine from NBView's private mHippyEngine field, so renaming that field breaks
        // these tests.
        java.lang.reflect.Field f = NBView.class.getDeclaredField("mHippyEngine");
        f.setAccessible(true);
        return (com.tencent.mtt.hippy.HippyEngine) f.get(nb);
    }

    @Test
    public void closePanel() throws Exception {
        ActivityController<GRobotActivity> panel = open(GrobotTestSupport.GAME_PARAM);
        HippyRootView root = page(panel.get());
        View nb = panel.get().getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG);
        // a video played from the page and closed again gives the panel back its place
        engine(panel.get()).getModule(com.tencent.grobot.nb.module.GRobotModule.class).playVideo("https://sdk.robot-service.example/video/intro.mp4", "Intro");
        // The lifecycle is replayed by hand in device order: the panel pauses before the video
        // activity is set up, the close click finishes the video, and the panel resumes before the
        // video is destroyed.
        panel.pause();
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(panel.get()).getNextStartedActivity()).setup();
        video.get().findViewById(R.id.iv_close).performClick();
        video.pause();
        panel.resume();
        video.stop().destroy();
        GRobot.closeNativeView();
        GrobotTestSupport.waitFor(() -> panel.get().isFinishing());
        // After close, both the tagged view and the page root must be detached, and the voice
        // service and the current context cleared, so nothing keeps the finished panel alive.
        assertNull(nb.getParent());
        assertNull(root.getParent());
        assertTrue(GrobotTestSupport.nativeCalls().contains("reportClose()"));
        assertTrue(GrobotTestSupport.nativeCalls().contains("onGRobotClose()"));
        assertFalse(GRobot.isShowing());
        assertNull(com.tencent.grobot.core.GRobotManager.getInstance().getServices("VoiceService"));
        assertNull(GRobotApplication.getInstance().getCurrContext());
        // the page SDK is back on the game's window
        com.tencent.up.nbsdk.NBAdapter.openUrl("https://sdk.robot-service.example/native/pack/NBPackage.zip", "{}", "0");
        GrobotTestSupport.waitFor(() -> host.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG));
    }
}
