/*
 * Gives a host Unity activity static entry points to open and close a panel activity. showMainView
 * records the host, falling back to UnityPlayer.currentActivity. On the main handler it then
 * initialises the application with the given param, starts GRobotActivity from the host and turns
 * off default focus highlighting across the host's view tree. closeMainView finishes the panel
 * recorded as the application's current context and clears it, then runs the teardown calls in
 * order. All state is static, chiefly mActivity, which setActivity or showMainView sets and which
 * the other methods read. gVoiceInitInvoke starts a voice engine by reflection.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.up.nbsdk.EnterManager;
import com.tencent.up.nbsdk.IEnterManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

// 虚游对外提供的SDK 功能是 启动虚游

public class XYEnterManager {

    /**
     * The singleton itself carries no fields; every method and all shared state are static.
     */
    private static volatile XYEnterManager sInstance;

    private static final String URL_PREFIX_TEST = "https://testsdk.service.example/native/pack/url";
    private static final String URL_PREFIX_OFFICIAL = "https://sdk.service.example/native/pack/url";

    private static IEnterManager iEnterManager = new IEnterManager() {
        @Override
        public void callNativeAction(String data) {
            // Passes each native action string unchanged to GRobot.urlCallback.
            GRobot.urlCallback(data);
        }

    };

    /**
     * Host activity; null until setActivity or showMainView sets it, and showNBView and
     * setActivityFocusHighlight dereference it.
     */
    private static Activity mActivity;

    public static synchronized XYEnterManager getInstance() {
        if (sInstance == null) {
            sInstance = new XYEnterManager();
        }
        return sInstance;
    }


    public static void showMainView(final String param) {
        // An activity set earlier is kept; only when none is set is UnityPlayer.currentActivity
        // taken. This runs on the caller's thread before the post.
        mActivity = mActivity != null ? mActivity : UnityPlayer.currentActivity;
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Starting activities and changing views must happen on the UI thread. Init runs
                // before the panel starts so the panel finds the application set up.
                initApplication(param);
                showNBView(param);
                setActivityFocusHighlight();
            }
        });
    }

    public static void closeMainView() {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only an Activity context is finished and cleared; any other context stays
                // recorded.
                if (GRobotApplication.getInstance().getCurrContext() != null) {
                    Context activity = GRobotApplication.getInstance().getCurrContext();
                    if (activity instanceof Activity) {
                        ((Activity) activity).finish();
                        GRobotApplication.getInstance().setCurrContext(null);
                    }
                }
                EnterManager.closeMainView();
                // After closing, EnterManager is handed the host activity again.
                EnterManager.setActivity(mActivity);
                GRobot.onGRobotClose();
                FuncUtils.hideSoftkeyboard();
                NativeManager.getInstance().releaseKeyBoardListener();
                GRobotManager.onDestroy();
            }
        });
    }

    private static void initApplication(String param) {
        // An empty string or the literal text "null" skips initialisation, yet the panel is still
        // started afterwards.
        if (TextUtils.isEmpty(param) || "null".equals(param)) {
            return;
        }
        GRobotApplication.getInstance().init(mActivity, param);
    }

    private static void showNBView(String param) {
        Intent intent = new Intent(mActivity, GRobotActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 设置UnityActivity 里所有的view 去掉defaultFocusHighlight
     */
    private static void setActivityFocusHighlight() {
        View rootView = mActivity.getWindow().getDecorView();
        // The decor view is cast straight to ViewGroup before the recursive walk.
        setFocusHighlight((ViewGroup) rootView);
    }

    private static void setFocusHighlight(View rootView) {
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            // setDefaultFocusHighlightEnabled exists only from Android O (API 26), so older
            // devices skip each call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewGroup.setDefaultFocusHighlightEnabled(false);
            }
            // Recurses depth-first, so every descendant view, not just direct children, loses its
            // highlight.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    setFocusHighlight(view);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        view.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                rootView.setDefaultFocusHighlightEnabled(false);
            }
        }
    }


    public static void setActivity(Activity activity) {
        mActivity = activity;
        //去掉rootView默认的焦点颜色
        setRootViewDefaultFocusHighlight(activity);
        EnterManager.setActivity(activity);
    }

    /**
     * 去掉 Activity 的 rootView 默认的焦点高亮
     */
    private static void setRootViewDefaultFocusHighlight(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Only the first child of the content frame, the root of the activity's own layout, is
        // changed, not the whole tree as in setFocusHighlight.
        View view = contentView.getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * 面板是否正在显示
     */
    public static boolean isShowMainView() {
        if (mActivity != null) {
            ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
            // The panel counts as shown while a view tagged "NB_VIEW_TAG" is in the host's decor
            // tree or the panel's window. With no host activity, this is false.
            View view = rootView.findViewWithTag("NB_VIEW_TAG");
            // Once the panel activity registers itself, it is the recorded context; a non-Activity
            // context is never searched.
            Context curr = GRobotApplication.getInstance().getCurrContext();
            if (view == null && curr instanceof Activity) {
                view = ((Activity) curr).getWindow().getDecorView().findViewWithTag("NB_VIEW_TAG");
            }
            return view != null;
        } else {
            return false;
        }
    }

    public static void gVoiceInitInvoke(Context context, Activity activity) {
        try {
            // Reflection lets this run without linking the voice library. A missing class or
            // method, or an exception thrown inside init, is caught below and only logged.
            Class<?> aClass = Class.forName("com.tencent.gcloud.voice.GCloudVoiceEngine");
            if (aClass == null) {
                return;
            }
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones.
            Method getInstanceMethod = aClass.getDeclaredMethod("getInstance");
            if (getInstanceMethod == null) {
                return;
            }
            // A null receiver works because getInstance is called as a static method.
            Object voiceEngine = getInstanceMethod.invoke(null);
            Method initMethod = aClass.getDeclaredMethod("init", Context.class, Activity.class);
            if (initMethod == null) {
                return;
            }
            initMethod.invoke(voiceEngine, context, activity);
        } catch (Exception e) {
            TLog.e("grobot_java", "gVoiceInitInvoke 失败");
        }
    }


}
