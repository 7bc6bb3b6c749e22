/*
 * Test helpers that drive the WeCGame activity under Robolectric. set and get read or write
 * private fields by reflection. resetStatics uses them to clear the static flags, singletons and
 * registries that the game and its libraries keep for the life of the process. launch first calls
 * resetStatics, then optionally stores the policy-agreed preference, then runs the activity
 * through its lifecycle and drains the main looper. Because every launch starts from that reset
 * state, tests that share one JVM do not inherit each other's one-time initialisation.
 */
package com.tencent.tmgp.wec;

import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts WeCGame as the launcher does, with the once-per-process statics reset. */
final class GameTestSupport {
    private GameTestSupport() {
    }

    /**
     * Writes a static field by name, passing null as the target. getDeclaredField finds only
     * fields declared directly on cls, not inherited ones, so a misspelt or inherited name throws
     * NoSuchFieldException.
     */
    static void set(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Accepts either a Class, to read one of its static fields, or an instance, to read a field
     * declared on its runtime class. A field declared only on a superclass is not found and
     * throws.
     */
    static Object get(Object target, String field) throws Exception {
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target instanceof Class ? null : target);
    }

    /** Resets the once-per-process statics the game keeps. */
    static void resetStatics() throws Exception {
        set(WeCGame.class, "sHasInit", false);
        set(WeCGame.class, "instance", null);
        PolicyDialog.reset();
        PermissionDialog.reset();
        set(org.cocos2dx.ext.Device.class, "IsNotchScreenChecked", false);
        set(org.cocos2dx.ext.Device.class, "IsInitConfigList", false);
        set(com.tencent.qqgamemi.api.GameJoyAssistant.class, "activity", null);
        set(com.tencent.qqgamemi.api.GameJoyAssistant.class, "quality", com.tencent.qqgamemi.api.VideoQuality.Low);
        ((java.util.Map<?, ?>) get(com.tencent.qqgamemi.event.EventRouter.getInstance(), "handlers")).clear();
        // These NotifyManager fields are written directly rather than by reflection. Clearing them
        // stops a notification click recorded in one test from leaking into the next launch.
        com.tencent.tmgp.wec.notifies.NotifyManager.fromIntent = false;
        com.tencent.tmgp.wec.notifies.NotifyManager.notificationCode = null;
        com.tencent.tmgp.wec.notifies.NotifyManager.actionData = null;
        com.tencent.tmgp.wec.notifies.NotifyManager.clickData = null;
    }

    /** Launches WeCGame through create, start and resume; agreed = the policy was agreed before. */
    static ActivityController<WeCGame> launch(boolean agreed) throws Exception {
        return launch(agreed, null);
    }

    static ActivityController<WeCGame> launch(boolean agreed, android.content.Intent intent) throws Exception {
        resetStatics();
        ActivityController<WeCGame> c = Robolectric.buildActivity(WeCGame.class, intent);
        // The flag is written through the not-yet-created activity, before create(), so the
        // startup sequence finds it already stored. launch(false) leaves it absent, which is what
        // makes the consent dialog appear.
        if (agreed) {
            c.get().getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putBoolean("isPolicyAgreed", true).commit();
        }
        // postCreate and visible bring the activity to the same attached, shown state as a real
        // start. idle() then runs whatever the lifecycle callbacks posted to the main looper.
        c.create().start().postCreate(null).resume().visible();
        idle();
        return c;
    }

    /**
     * Runs the main-looper tasks that are due now; work posted with a future delay stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
