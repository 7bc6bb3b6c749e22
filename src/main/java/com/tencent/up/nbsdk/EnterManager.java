/*
 * Opens and closes the NB page over a host activity. showMainView sends http and https URLs to
 * initApplication and hands any other URL to an ACTION_VIEW intent. initApplication uses
 * hasShowMainView to block a second open, initializes NBApplication, and then either shows the
 * view directly or has NBLoader fetch a package. When NBLoader reports a result through
 * loadListener, it shows NBView, falls back to an H5 URL through JNIManager, or does nothing. The
 * view is built on the UI thread and added to the decor view with the tag NB_VIEW_TAG, and
 * closeMainView finds it by that tag. The static mActivity falls back to
 * UnityPlayer.currentActivity in most entry points, and hasShowMainView is reset on the failure
 * paths so a later open can proceed.
 */
package com.tencent.up.nbsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nb.ILoadListener;
import com.tencent.up.nb.INBListener;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.common.ViewUtils;
import com.tencent.up.nb.view.NBView;
import com.tencent.up.nbsdk.engine.NBExtendPackages;
import com.tencent.up.nbsdk.jni.JNIManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class EnterManager implements INBListener {
    /**
     * Extension providers from setExtPackages; every new NBView gets a copy of them plus
     * NBExtendPackages, and closeMainView empties this list.
     */
    private static ArrayList<HippyAPIProvider> hippyPackages = new ArrayList<>();
    public static final String NB_VIEW_TAG = "NB_VIEW_TAG";
    /**
     * Receives callNativeAction calls; when none is set they are dropped.
     */
    private static IEnterManager iEnterManager = null;
    private volatile static EnterManager sInstance;
    private static Activity mActivity = null;


    /**
     * Synchronized, so two threads calling it at once still create only one instance.
     */
    public static synchronized EnterManager getInstance() {
        if (sInstance == null) {
            sInstance = new EnterManager();
        }
        return sInstance;
    }

    /**
     * 设置传入的activity对象
     * @param activity
     */
    public static void setActivity(Activity activity) {
        TLog.e("nb_java","setActivity");
        mActivity = activity;
    }

    /**
     * 打开nb或者h5页面
     * @param url  url地址
     * @param initParam 初始化所需参数 格式 参考SDK对接文档
     * @param loadType 打开方式 参考SDK对接文档
     */
    public static void showMainView(final String url, final String initParam, final String loadType) {
        mActivity = mActivity != null ? mActivity :  UnityPlayer.currentActivity;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The "http" prefix also matches https. Any other URL, such as a custom scheme, goes to
        // whatever app handles it; if no activity is known, it is silently ignored.
        if (url.startsWith("http")) {
            initApplication(url,initParam,loadType);
        } else {
            if (mActivity != null) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    TLog.e("showMainView ", "other app " + e);
                }
            }
        }
    }

    /**
     * 设置对应启动的moduleName
     * @param modulename
     */
    public static void setMuduleName(String modulename) {
        mActivity = mActivity != null ? mActivity :  UnityPlayer.currentActivity;
        NBLoader.getInstance(mActivity).setModuleName(modulename);
    }

    /**
     * 设置外部扩展包
     * @param providers 外部扩展包集合
     */
    public static void setExtPackages(ArrayList<HippyAPIProvider> providers) {
        // Replaces the current list rather than appending to it; a null argument leaves it
        // unchanged.
        if(providers != null && hippyPackages != null) {
            hippyPackages.clear();
            hippyPackages.addAll(providers);
        }
    }
    /**
     * Clears the extension list first, so the next open has no extensions unless setExtPackages is
     * called again. The view work runs on the UI thread because it changes the view hierarchy.
     */
    public static void closeMainView() {
        try {
            if (hippyPackages != null) {
                hippyPackages.clear();
            }
            mActivity = mActivity != null ? mActivity :  UnityPlayer.currentActivity;
            if(null == mActivity)
                return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
                    if(decorView==null)
                        return;
                    View view  = decorView.findViewWithTag(NB_VIEW_TAG);
                    if(view instanceof NBView)
                    {
                        NBView nbView = (NBView) view;
                        // onClosedView already removes the view from its parent and releases its
                        // engine.
                        nbView.onClosedView();
                        decorView.removeView(nbView);
                    }
                // Reported whenever the decor view exists, even if no NB view was found.
                JNIManager.reportClose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置自定义android方法回调类
     * @param manager
     */
    public static void setIEnterManager(IEnterManager manager) {
        iEnterManager = manager;
    }

    /**
     * 预下载
     * @param activity
     * @param url
     */
    public static void preloadPackage(Activity activity,String url) {
        // Downloads only when no package is present yet; the null listener means the result is not
        // reported to anyone.
        if (!alreadyHasPackage(activity)) {
            NBLoader.getInstance(activity).loadByDownloadUrl(url, null);
        }
    }

    private static boolean alreadyHasPackage(Activity activity) {
        // make sure the loader is initialized before querying
        NBLoader.getInstance(activity);
        return NBLoader.alreadyHasPackage();
    }
    private static void initApplication(final String url, final String initParam, String loadType) {
        try {
            // Ignores repeat calls while a view is showing or its package is still loading.
            if (NBApplication.getInstance().hasShowMainView) {
                return;
            }
            TLog.d("nb_java", "initApplication");
            // Set before the asynchronous load starts, so a second call during a download returns
            // at the guard above.
            NBApplication.getInstance().hasShowMainView = true;
            NBApplication.getInstance().init(mActivity,initParam);
            ParamManager.setNBProtocolUrl(url);
            // Debug modes skip any download and show the view at once.
            if (NBApplication.getInstance().isDebug() || NBApplication.getInstance().isLocalDebug()) {
                showView(true);
            } else {
                // loadType "1" treats url as the package download address, "2" requests the
                // package through a URL built by getPackageGetUrl, and any other value shows the
                // view with whatever package is already present.
                if ("1".equals(loadType)) {
                    NBLoader.getInstance(mActivity).loadByDownloadUrl(url, loadListener);
                } else if ("2".equals(loadType)) {
                    NBLoader.getInstance(mActivity).loadByRequestUrl(getPackageGetUrl(),loadListener);
                } else {
                    showView(true);
                }
                // The listener is registered only on this non-debug path.
                NBLoader.setINBListener(getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outcome of a package load. If useNB is false it opens the H5 fallback, and only if its URL
     * is non-empty. If the load failed, it calls showView(false), which ends without adding a
     * view. In both of these cases the guard flag is cleared so a later open can run.
     */
    private static ILoadListener loadListener = new ILoadListener() {
        @Override
        public void onLoadResult(boolean isSucc,boolean useNB) {
            if(!useNB) {
                String h5Url = ParamManager.getH5Url();
                TLog.e("nb_java", "showView use h5 :" + h5Url);
                if (!TextUtils.isEmpty(h5Url)) {
                    JNIManager.openActionResult("1008",h5Url);
                }
                NBApplication.getInstance().hasShowMainView = false;
                return;
            }
            if (!isSucc) {
                showView(false);
                NBApplication.getInstance().hasShowMainView = false;
            } else {
                showView(true);
            }
    }
    };

    /**
     * Runs on the UI thread, posted by showView.
     */
    private static void showNBView(final FrameLayout.LayoutParams params, final boolean useNB) {
        TLog.e("nb_java", "showNBView :");
        if(params == null) {
            NBApplication.getInstance().hasShowMainView = false;
            return;
        }
        mActivity = mActivity != null ? mActivity :  UnityPlayer.currentActivity;
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        if(mActivity == null || decorView==null)
        {
            NBApplication.getInstance().hasShowMainView = false;
            return;
        }
            View view = null;
            if (useNB) {
                // Copied because NBView appends ExtendPackages to the list it receives, which
                // would otherwise pile up in the static list on each open.
                ArrayList<HippyAPIProvider> packages = new ArrayList<>(hippyPackages);
                packages.add(new NBExtendPackages());
                view = new NBView(mActivity, packages);
            } else {
                NBApplication.getInstance().hasShowMainView = false;
            }
            if (view != null) {
                view.setLayoutParams(params);
                view.setTag(NB_VIEW_TAG);
                // The first SurfaceView in depth-first order is taken off the top of the z-order,
                // so it stays behind the window and the NB view added above it can be seen.
                SurfaceView surfaceView = findSurfaceChild(decorView);
                if (surfaceView != null) {
                    surfaceView.setZOrderOnTop(false);
                    surfaceView.setZOrderMediaOverlay(false);
                    TLog.e("nb_java", "surfaceivew setZOrderOnTop false");
                }
                decorView.addView(view);
                // This covers only the children that exist now; NBView disables the highlight on
                // its root view itself when it adds that view later.
                setFocusHighlight(view);
                TLog.e("nb_java", "showNBView addView");
            } else {
                NBApplication.getInstance().hasShowMainView = false;
            }
        }

    /**
     * Walks the whole subtree and turns off the default focus highlight on each view on API 26 and
     * above; on older versions it visits the views and changes nothing.
     */
    private static void setFocusHighlight(View view) {
        TLog.e("nb_java", "setFocusHighlight");
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewGroup.setDefaultFocusHighlightEnabled(false);
            }
            for(int i = 0;i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if(child instanceof ViewGroup) {
                    setFocusHighlight(child);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        child.setDefaultFocusHighlightEnabled(false);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /**
     * Depth-first search in child order: a nested group is searched before its later siblings, and
     * the first SurfaceView found is returned, or null if there is none.
     */
    private static SurfaceView findSurfaceChild(ViewGroup viewGroup) {
        if(viewGroup != null) {
            for(int i = 0;i<viewGroup.getChildCount();i++) {
                View view = viewGroup.getChildAt(i);
                if(view instanceof ViewGroup) {
                    SurfaceView found = findSurfaceChild((ViewGroup) view);
                    if (found != null) {
                        return found;
                    }
                }
                if( view instanceof SurfaceView) {
                    return (SurfaceView) view;
                }
            }
        }
        return null;
    }



    private static void showView(final boolean useNB) {
        TLog.e("nb_java", "showView ");
        mActivity = mActivity != null ? mActivity :  UnityPlayer.currentActivity;
        if (mActivity == null) {
            NBApplication.getInstance().hasShowMainView = false;
            return;
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // All four margins are 0 dp, so the view fills the decor view.
        params.setMargins(ViewUtils.dip2px(mActivity, 0), ViewUtils.dip2px(mActivity, 0), ViewUtils.dip2px(mActivity, 0), ViewUtils.dip2px(mActivity, 0));

        // The layout params are built on the calling thread, and the view itself is created on the
        // UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNBView(params,useNB);
            }
        });
    }

    private static String getPackageGetUrl() {
        String appkey = ParamManager.getAppKey();
        String gameId = ParamManager.getGameId();
        String openId = ParamManager.getOpenId();
        String baseUrl = ParamManager.getNBProtocolUrl();
        if (!baseUrl.contains("?")){
            baseUrl = baseUrl +"?appKey="+appkey+"&gameId="+gameId+"&openId="+openId+"&system=Android";
        }
        TLog.d("getPackageGetUrl ", baseUrl);
        return baseUrl;
    }

    @Override
    public void reportEventLog(String eventName, String eventParams) {
        JNIManager.reportEvent(eventName,eventParams);
    }

    @Override
    public void callNativeAction(String action) {
        if(iEnterManager != null) {
            iEnterManager.callNativeAction(action);
        }
    }
}
