/*
 * Hosts a Hippy page inside a RelativeLayout. The constructor creates and starts a Hippy engine at
 * once. The engine reports back through onInitialized, and a status of 0 leads to loadHippyView,
 * which loads the configured module on the main thread and adds its root view 300 ms later.
 * onLoadResult takes the same path for package-load results. Any failure goes to onClosedView,
 * including errors passed to the engine's exception handler, and that method detaches this view
 * and destroys the module and the engine.
 */
package com.tencent.up.nb.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.ILoadListener;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.engine.ExtendPackages;
import com.tencent.up.nb.engine.NBExceptionHandler;
import com.tencent.up.nb.image.DrawableTarget;

import java.io.File;
import java.util.ArrayList;

/**
 * 加载hippy页面
 */
public class NBView extends RelativeLayout implements HippyEngine.EngineListener, ILoadListener {
    /**
     * Created in initHippy from the constructor and destroyed in release.
     */
    private HippyEngine mHippyEngine;
    /**
     * Root view returned by loadModule on the main thread; it is added to this layout only after
     * the 300 ms delay.
     */
    private HippyRootView mInstance;

    private Context context;
    public NBView(Context context) {
        this(context, null, 0, null);
    }

    public NBView(Context context,final ArrayList<HippyAPIProvider> providers) {
        this(context, null, 0, providers);
    }

    public NBView(Context context, AttributeSet attrs,final ArrayList<HippyAPIProvider> providers) {
        this(context, attrs, 0, providers);
    }

    public NBView(Context context, AttributeSet attrs, int defStyleAttr,final ArrayList<HippyAPIProvider> providers) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The engine starts here, before the caller can attach this view, and onClosedView does
        // nothing until the view has a parent.
        initHippy(providers);
    }


    private void initHippy(ArrayList<HippyAPIProvider> providers) {
        TLog.d("NBView", "initHippy");
        HippyEngine.EngineInitParams initParams = new HippyEngine.EngineInitParams();
        initParams.context = context;
        initParams.imageLoader = new DrawableTarget();
        if (ParamManager.isDebug()) {
            initParams.debugMode = true;
        }
        initParams.enableLog = false;
        // A downloaded base bundle in the package directory wins; otherwise the copy shipped in
        // the app assets is used.
        File file = new File(NBLoader.getInstance(context).getNBInfo().filePath + File.separator + "base.android.jsbundle");
        if (!file.exists()) {
            initParams.coreJSAssetsPath = "base.android.jsbundle";
            TLog.d("NBView","coreJSAssetsPath");
        } else {
            initParams.coreJSFilePath = file.getPath();
            TLog.d("NBView","coreJSFilePath");
        }
        // An engine exception closes the whole view instead of leaving a broken page on screen.
        initParams.exceptionHandler = new NBExceptionHandler(new NBExceptionHandler.NBExceptionListener() {
            @Override
            public void exception(String type, String msg) {
                TLog.e("NBViewHippy", msg);
                onClosedView();
            }
        });
        //新增扩展
        if (providers == null) {
            providers = new ArrayList<>();
        }
        // The caller's list is changed in place: ExtendPackages is appended to it, so passing the
        // same list to several views would append it again each time.
        providers.add(new ExtendPackages());
        initParams.providers = providers;
        mHippyEngine = HippyEngine.create(initParams);
        // Passing this view as the listener means initialization ends in onInitialized.
        mHippyEngine.initEngine(this);
    }

    @Override
    public void onInitialized(int statusCode, String errorMsg) {
        TLog.e("NBView", "onEngineInitialized succ :" + statusCode + "，msg=" + errorMsg);
        if(statusCode == 0) {
            loadHippyView();
        } else {
            onClosedView();
        }
    }

    //加载包回调方法
    @Override
    public void onLoadResult(boolean isSucc,boolean useNB) {
        TLog.e("NBView", "onLoadResult succ :" + isSucc);
        // Only isSucc decides the outcome here; useNB is not read.
        if(isSucc) {
            loadHippyView();
        } else {
            onClosedView();
        }
    }

    //加载hippy页面
    private void loadHippyView() {
        TLog.e("NBView", "loadHippyView");
        // Posted to the main looper because loading the module and adding views must run on the UI
        // thread, whatever thread the callback arrives on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
                loadParams.context = context;
                // An empty or null module name falls back to the component "demo".
                if(TextUtils.isEmpty(ParamManager.getModuleName())) {
                    loadParams.componentName = "demo";
                    TLog.d("loadHippyView", "getModuleName null");
                } else {
                    loadParams.componentName = ParamManager.getModuleName();
                }
                // Debug builds load the page bundle from the assets, and other builds load it from
                // the downloaded package directory.
                if (ParamManager.isDebug()) {
                    loadParams.jsAssetsPath = "index.android.jsbundle";
                } else {
                    loadParams.jsFilePath = NBLoader.getInstance(context).getNBInfo().filePath + "/index.android.jsbundle";
                    TLog.d("loadHippyView", "loadParams.jsFilePath "+ loadParams.jsFilePath);
                }
                loadParams.jsParams = new HippyMap();
                mInstance = mHippyEngine.loadModule(loadParams);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                Handler h = new Handler(Looper.getMainLooper());
                // On API 26 and above the root view's default focus highlight is turned off when
                // it is added, because that method only exists from that level on.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NBView.this.addView(mInstance, layoutParams);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mInstance.setDefaultFocusHighlightEnabled(false);
                        }
                    }
                }, 300);
            }
        });
    }

    //关闭hippy页面
    public void onClosedView() {
        ViewParent parent = getParent();
        // This only acts when the view is attached to a ViewGroup; a detached view is left as it
        // is and its engine is not released.
        if (parent != null && parent instanceof ViewGroup) {
            NBApplication.getInstance().setBackground(true);
            ((ViewGroup) parent).removeView(this);
            release();
        }
    }

    /**
     * 销毁hippy实列
     */
    public void release() {
        Log.d("hippy", "release");
        // Destroys the module before the engine that runs it.
        mHippyEngine.destroyModule(mInstance);
        mHippyEngine.destroyEngine();
    }
}
