/*
 * Shared fixture for the panel tests. setUp starts StubServer, loads the native grobot library and
 * clears static fields in the SDK classes by reflection, so each test starts like a fresh process.
 * It also restores endpoint defaults that a test may change. host() builds the game activity;
 * waitFor pumps the main looper until a condition yields a value; nativeCalls and logged read
 * ShadowLog. setUp must run before host() and before any GRobot call.
 */
package com.tencent.grobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nbsdk.EnterManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubserver.GrobotEndpoints;
import stubserver.StubServer;

/** Shared by the panel tests: server, native stand-in, the host activity, statics reset. */
public final class GrobotTestSupport {
    /**
     * Game parameters as the game hands them over; the tests expect gameId g100 and the account id
     * o200_r1 to be derived from these values.
     */
    public static final String GAME_PARAM = "{\"gameId\":\"g100\",\"openId\":\"o200\",\"roleId\":\"r1\",\"msdkVer\":5,\"debugLog\":1}";

    private GrobotTestSupport() {
    }

    public static void setUp() throws Exception {
        StubServer.start();
        System.loadLibrary("grobot");
        // Endpoint switches a test may change, put back here so one test's setting does not leak
        // into the next.
        GrobotEndpoints.useNB = "1";
        GrobotEndpoints.md5 = null;
        // Nulling the singleton makes the next getInstance build a new application object, and
        // nulling the activity fields drops the previous test's host.
        setStatic(GRobotApplication.class, "instance", null);
        setStatic(XYEnterManager.class, "mActivity", null);
        setStatic(EnterManager.class, "mActivity", null);
        setStatic(EnterManager.class, "iEnterManager", null);
        EnterManager.setExtPackages(new ArrayList<>());
        NBApplication.getInstance().setBackground(true);
        // mLocalDebug is private with no setter in use here, so it is cleared through reflection.
        Field local = NBApplication.class.getDeclaredField("mLocalDebug");
        local.setAccessible(true);
        local.set(NBApplication.getInstance(), false);
        setStatic(NBLoader.class, "sInstance", null);
        NBLoader.setINBListener(null);
        setStatic(ParamManager.class, "sIsDebug", false);
        ParamManager.setContext(null);
        // The three ParamManager identity fields are reset together so no app key, game id or open
        // id carries over.
        for (String id : new String[] {"sAppKey", "sGameId", "sOpenId"}) {
            setStatic(ParamManager.class, id, "");
        }
        ParamManager.setModuleName("");
        ParamManager.setH5Url("");
        GRobotManager.onDestroy();
        NativeManager.getInstance().releaseKeyBoardListener();
        NativeManager.getInstance().setEngineContext(null);
    }

    /** The game's surface, on top until a page takes it off. */
    public static final class GameSurface extends SurfaceView {
        /**
         * Public so tests can read the last value passed to setZOrderOnTop; true until a page
         * takes the surface off the top.
         */
        public boolean onTop = true;

        GameSurface(Activity host) {
            super(host);
        }

        @Override
        public void setZOrderOnTop(boolean top) {
            onTop = top;
            // Still calls super, so the SurfaceView keeps its normal z-order behaviour besides
            // recording the flag.
            super.setZOrderOnTop(top);
        }
    }

    /** A game activity as the host hands it over: its content holds an edit box (in a layout) and the game's surface. */
    public static Activity host() {
        // The activity is resumed before its content is replaced, like a game that is already
        // running.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        FrameLayout edit = new FrameLayout(host);
        edit.addView(new EditText(host));
        frame.addView(edit);
        // Added after the edit layout, so the surface is the frame's last child.
        frame.addView(new GameSurface(host));
        host.setContentView(frame);
        return host;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // The deadline is wall-clock time, so background threads get up to 10 s of real time no
        // matter how far the looper clock moves.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round advances Robolectric's main-looper clock by 100 ms and runs what became
            // due, then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            T value = condition.call();
            // Both null and Boolean.FALSE mean "not yet". Any other value is returned as is, so a
            // lambda like () -> !GRobot.isShowing() returns Boolean.TRUE once the panel is gone.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The 20 ms real sleep lets worker threads, such as downloads, move forward between
            // looper rounds.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The calls the native stand-in logged. */
    public static List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        // Messages come back in log order under the grobot-native tag, which is why tests can
        // compare them as an ordered list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("grobot-native")) {
            calls.add(item.msg);
        }
        return calls;
    }

    public static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Substring match, so "package in place" matches any message under the tag that
            // contains it.
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, not inherited ones; the null
        // target works because every field set this way is static.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
