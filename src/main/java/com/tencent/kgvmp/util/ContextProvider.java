/*
 * Finds the host game engine's Activity and application Context at run time by reflection, so the
 * library needs no compile-time link to Unity, UE4, Cocos2d-x or the Ufo main class. getContext
 * and getActivity each try a fixed chain of probes and take the first non-null result; getActivity
 * first checks an Activity registered through setActivity. Probe failures are caught and logged,
 * so lookups return null instead of throwing. sendToUnity uses the same reflection style to
 * deliver a JSON string to the Unity scene.
 */
package com.tencent.kgvmp.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ContextProvider {
    /**
     * Cached once a probe succeeds and then returned for the life of the process; it stays null
     * while every probe fails, so each getContext call retries the whole chain.
     */
    private static Context appContext;
    /**
     * Held weakly so the provider does not keep a finished Activity from being garbage collected.
     */
    private static WeakReference<Activity> activityRef;

    // 发送给Unity相关
    private static Class<?> unityPlayerClass;
    /**
     * Resolved lazily in sendToUnity together with unityPlayerClass and reused on later calls.
     */
    private static Method unitySendMessageMethod;

    /**
     * 返回当前进程的Application Context
     *
     * @return Application Context
     */
    public static Context getContext() {

        // Probe order is Unity, UE4, Cocos, then Ufo, and the first non-null result is cached; an
        // Activity registered through setActivity is not consulted on this path.
        if (null != appContext) {
            return appContext;
        }

        // 优先查找Unity Context
        appContext = ContextProvider.getUnityContext();
        if (null != appContext) {
            return appContext;
        }

        // 其次查找UE4 GameActivity
        appContext = ContextProvider.getUe4Context();
        if (null != appContext) {
            return appContext;
        }

        // 从Cocos2dxActivity的getContext中取得全局context
        appContext = ContextProvider.getCocosContext();
        if (null != appContext) {
            return appContext;
        }

        appContext = ContextProvider.getUfoContext();
        if (null != appContext) {
            return appContext;
        }

        // Reached only when all four probes returned null, leaving appContext null for the next
        // call to retry.
        Logger2.debug("get application context by reflect failed. not unity or ue4 or cocos.");
        return null;
    }

    /**
     * 通过实际的Activity,记录当前Activity
     *
     * @param activity Activity
     */
    public static void setActivity(Activity activity) {
        // Replaces any earlier registration; getActivity checks this reference before any
        // reflection probe.
        ContextProvider.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 通过反射，发送消息到Unity，此处只发送给TGPAGameObject
     *
     * @param json 消息内容
     */
    public static void sendToUnity(String json) {
        try {
            // Class and method are looked up once; if the Unity class is missing both stay null
            // and the invoke below is skipped, so a game without Unity gets no message and no
            // exception, and the lookup is retried on the next call.
            if (null == ContextProvider.unityPlayerClass) {
                ContextProvider.unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            }
            if (null == ContextProvider.unitySendMessageMethod) {
                ContextProvider.unitySendMessageMethod = ContextProvider.unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            }
        } catch (final Throwable e) {
            Logger2.debug("Callback: getUnityPlayerClass error.");
        }

        if (null != ContextProvider.unityPlayerClass && null != ContextProvider.unitySendMessageMethod) {
            try {
                // UnitySendMessage is static, so the class object passed as receiver is ignored;
                // the three arguments are the target GameObject name, the method to call on it and
                // the payload.
                ContextProvider.unitySendMessageMethod.invoke(ContextProvider.unityPlayerClass, "TGPAGameObject", "notifySystemInfo", json);
            } catch (final Throwable e) {
                Logger2.debug("Callback: invoke unity send message failed.");
            }
        } else {
            return;
        }

    }

    /**
     * 通过反射取得UE4的Activity的ApplicationContext
     *
     * @return Application context
     */
    public static Context getUe4Context() {
        Context context = null;
        try {
            // Get is called as a static accessor; if it returns null, getClass throws, and the
            // catch turns that into a null result just like a missing class.
            final Class gameActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            final Method getActivity = gameActivityClass.getMethod("Get");
            final Object gameActivityInstance = getActivity.invoke(gameActivityClass);
            final Class activityClass = gameActivityInstance.getClass();
            final Method getContext = activityClass.getMethod("getApplicationContext");
            context = (Context) getContext.invoke(gameActivityInstance);
            return context;
        } catch (final Throwable e) {
            Logger2.debug("get ue4 application context exception. ");
            return null;
        }
    }

    /**
     * 通过反射取得Unity的Application context
     *
     * @return Application context
     */
    public static Context getUnityContext() {
        Context context = null;
        try {
            // currentActivity is read as a public static field; a null value makes getClass throw,
            // which is caught and yields null.
            final Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            final Field activityField = unityClass.getField("currentActivity");
            final Object activity = activityField.get(unityClass);
            final Class activityClass = activity.getClass();
            final Method getContext = activityClass.getMethod("getApplicationContext");
            context = (Context) getContext.invoke(activity);
            return context;
        } catch (final Throwable e) {
            Logger2.debug("get unity application context exception.");
            return null;
        }
    }

    /**
     * 通过反射取得Cocos的Application context
     *
     * @return Application context
     */
    public static Context getCocosContext() {
        Context context = null;
        try {
            // getCocosActivity catches its own failures and returns null, so a missing Cocos
            // runtime falls through to the null return here without this method logging anything.
            final Activity cocosActivity = ContextProvider.getCocosActivity();
            if (null != cocosActivity) {
                context = cocosActivity.getApplicationContext();
            }
            return context;
        } catch (final Throwable e) {
            Logger2.debug("get cocos application context exception.");
            return null;
        }
    }

    /**
     * 通过反射取得Ufo的Application context
     *
     * @return Application context
     */
    public static Context getUfoContext() {
        Context context = null;
        try {
            final Activity ufoActivity = ContextProvider.getUfoActivity();
            // Unlike the Cocos probe, a null Activity here is logged before returning null.
            if (null != ufoActivity) {
                context = ufoActivity.getApplicationContext();
                return context;
            }

            Logger2.debug("get ufo application context failed.");
            return null;
        } catch (final Throwable e) {
            Logger2.debug("get ufo application context exception.");
            return null;
        }
    }

    /**
     * 返回当前实际的进程的Activity
     *
     * @return Activity
     */
    public static Activity getActivity() {
        Activity activity = null;
        String msg = "";

        // The registered Activity wins over every reflection probe; if it was never set or has
        // been collected, the chain continues with Unity, UE4, Cocos and Ufo in that order.
        activity = ContextProvider.getWeakActivity();
        if (activity != null) {
            msg = "get game activity success.";
        } else {
            // 优先查找Unity Activity
            activity = ContextProvider.getUnityActivity();
            if (activity != null) {
                msg = "get unity activity success.";
            } else {
                // 其次查找UE4 Activity
                activity = ContextProvider.getUe4Activity();
                if (activity != null) {
                    msg = "get ue4 activity success.";
                } else {
                    // 其次查找Cocos Activity
                    activity = ContextProvider.getCocosActivity();
                    if (activity != null) {
                        msg = "get cocos activity success.";
                    } else {
                        activity = ContextProvider.getUfoActivity();
                        if (activity != null) {
                            msg = "get ufo activity success.";
                        } else {
                            // Every probe failed; nothing is logged here beyond each probe's own
                            // debug message.
                            return null;
                        }
                    }
                }
            }
        }

        // Logs which source supplied the Activity; reached only on success.
        Logger2.info(msg);
        return activity;
    }

    /**
     * Returns null both when setActivity was never called and when the registered Activity has
     * been garbage collected.
     */
    private static Activity getWeakActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * 通过反射取得UE4的Activity
     *
     * @return Activity
     */
    private static Activity getUe4Activity() {
        Activity activity = null;
        try {
            final Class gameActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            final Method getActivity = gameActivityClass.getMethod("Get");
            final Object gameActivityInstance = getActivity.invoke(gameActivityClass);
            // A Get result that is not an Activity throws ClassCastException, which is caught and
            // leaves the result null.
            activity = (Activity) gameActivityInstance;
        } catch (final Throwable e) {
            Logger2.debug("get ue4 GameActivity exception. ");
        }
        return activity;
    }

    /**
     * 通过反射取得Unity的Activity
     *
     * @return Activity
     */
    private static Activity getUnityActivity() {
        Activity activity = null;
        try {
            final Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            final Field activityField = unityClass.getField("currentActivity");
            // Reads the static field, so the class object passed to get is ignored; a non-Activity
            // value fails the cast below and yields null.
            final Object activityInstance = activityField.get(unityClass);
            activity = (Activity) activityInstance;
        } catch (final Throwable e) {
            Logger2.debug("try get unity main activity exception.");
        }
        return activity;
    }

    /**
     * 通过反射取得Ufo的Activity
     *
     * @return Activity
     */
    private static Activity getUfoActivity() {
        Activity activity = null;
        try {
            final Class gameActivityClass = Class.forName("com.tencent.main.ActivityMain");
            final Field activityField = gameActivityClass.getField("mActivity");
            // mActivity is read as a public static field; a missing class or field, or a
            // non-Activity value, yields null.
            final Object gameActivityInstance = activityField.get(gameActivityClass);
            activity = (Activity) gameActivityInstance;
        } catch (final Throwable e) {
            Logger2.debug("get ufo GameActivity exception. ");
        }
        return activity;
    }

    /**
     * 通过反射取得Cocos的Activity
     *
     * @return Activity
     */
    private static Activity getCocosActivity() {
        Activity activity = null;
        try {
            final Class gameActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            // getContext is invoked as a static method, and its result must be an Activity,
            // otherwise the cast fails and null is returned.
            final Method getActivity = gameActivityClass.getMethod("getContext");
            final Object gameActivityInstance = getActivity.invoke(gameActivityClass);
            activity = (Activity) gameActivityInstance;
        } catch (final Throwable e) {
            Logger2.debug("get cocos GameActivity exception. ");
        }
        return activity;
    }
}
