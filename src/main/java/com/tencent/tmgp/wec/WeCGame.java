/*
 * Main game activity: its static block loads the native libraries, the constructor configures MSDK
 * and push settings, and onCreate either kills a re-created instance or starts the one-time setup.
 * In portrait with no stored policy agreement, setup (checkPermission, laterOnCreate, intActivity)
 * is deferred until PolicyDialog is dismissed; otherwise it runs at once. The static sHasInit flag
 * and appRunning together decide when onRealResume may run, so resume work happens only after
 * setup, whichever of resume or setup comes last. Permission denials are timestamped in the
 * Cocos2dxPrefsFile preferences to space out repeat requests, and static getters expose battery,
 * ad ID and app data to other code.
 */
package com.tencent.tmgp.wec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.apollo.ApolloVoiceDeviceMgr;
import com.tencent.beacon.upload.UploadStrategy;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.grobot.GRobot;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.tencent.tmgp.wec.common.BatteryChangedReceiver;
import com.tencent.tmgp.wec.common.manager.NotificationReceiver;
import com.tencent.tmgp.wec.util.SoftKeyboardWatcher;
import com.elriren.apollo.ApolloPlayerActivity;
import com.elriren.apollo.plugin.msdk.ApolloPlatformInfo;
import com.elriren.apollo.plugin.msdk.ApolloPluginMsdk;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.ext.Device;
import org.cocos2dx.ext.Jni;
import org.cocos2dx.ext.Native;
import org.cocos2dx.ext.Tracker;
import org.cocos2dx.lib.Cocos2dxEditBoxHelper;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;
import org.cocos2dx.lib.Cocos2dxVideoHelper;

public class WeCGame extends ApolloPlayerActivity{
    public TMAppUpdateInfo m_AppUpdateInfo = null;

    // ------------------------------------------------------------------------------------------------
    // MSDK 参数设置区
    // ------------------------------------------------------------------------------------------------

    private static String mAppKey = "YOUR_APP_KEY";
    private static String mAppSecret = "YOUR_APP_SECRET";

    private static String mApkChannel = "1114670";


    //宿主APP渠道号，后续需要根据这个渠道号来判断是哪个渠道
    private static String mHostAppChannel = "000116083735373738333534";

    // 初始化完成标识
    private static boolean sHasInit = false;

    // ------------------------------------------------------------------------------------------------
    // YYB渠道号 ，如果是安装时不能确定的渠道保持默认值.
    // ------------------------------------------------------------------------------------------------
    private static String mVIA = "ANDROIDYYB.OTHERS.LUANSHIWANGZHE";
    /**
     * Empty until the worker thread started by initAdid stores a result; getGoogleAdid returns
     * whatever is stored at the moment it is called.
     */
    private static String mGoogleAdId = "";

    static {
        // Runs once, when the class is initialized, before the constructor or any native method is
        // used; if a library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and the
        // class fails to initialize.
        Log.i(WeCGame.TAG, "start loadLibrary.");
        System.loadLibrary("gcloudcore");
        System.loadLibrary("gcloudarch");
        System.loadLibrary("apollo");
        System.loadLibrary("MSDKSystem");
        System.loadLibrary("MSDK");
        System.loadLibrary("MsdkAdapter");
        System.loadLibrary("apollo_voice");
        System.loadLibrary("tersafe");
        System.loadLibrary("qgplayer-lib");
        System.loadLibrary("ext_wwise");
        System.loadLibrary("networkhelper");
        System.loadLibrary("TGPALib");
        System.loadLibrary("grobot");
        System.loadLibrary("game");
        Log.i(WeCGame.TAG, "loadLibrary completely.");
    }
    
    /**
     * The MSDK platform info is set on every construction, but the steps after the sHasInit check
     * run only while no instance in this process has finished intActivity, because sHasInit is
     * static and is set only at the end of intActivity.
     */
    public WeCGame() {
        Log.i(TAG, "start ApolloPluginMsdk install.");

        {
            Log.e(TAG, "Ce Version: " + false);
            ApolloPlatformInfo platformInfo = new ApolloPlatformInfo();
            platformInfo.qqAppId = "YOUR_QQ_APP_ID";
            platformInfo.qqAppKey = "YOUR_QQ_APP_KEY";
            platformInfo.wxAppId = "YOUR_WX_APP_ID";
            platformInfo.msdkKey = "YOUR_MSDK_KEY";
            platformInfo.offerId = "YOUR_OFFER_ID";

            ApolloPluginMsdk.instance.setMSDKInfo(platformInfo);
        }

        //将配置初始化的操作写在 WeCGame 构造函数，保证只执行一次。
        if (sHasInit) {
            return;
        }


        // 设置XG推送回调，当XG认为该推送应该弹窗显示的时候回调。
        // 如果App判断自己正在运行，比如在onResume调用之后，即可以阻塞或者修改该推送。
        XGPushManager.setNotifactionCallback(new XgNotificationCallback());

        setEnableRequestPermission(false);

        // 不收集mac地址
        UploadStrategy.IS_COLLECT_MAC = false;

        Log.i(TAG, "ApolloPluginMsdk install completely.");
    }

    /**
     * A second activity in a process that has already finished setup kills the process instead of
     * repeating setup. Intent data and the ad ID lookup are started either way, so they can run
     * before a deferred setup finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);



        Log.i(TAG, "onCreate start.");

        if (sHasInit) {
            Log.e(TAG, "Recreate WeCGame, skill self.");
            killSelf();
            return;
        }

        // Stored before any setup path so that the dismiss listener's getInstance() calls and the
        // static getters reach this activity.
        instance = this;

        // 开启auto page会导致XG推送的统计失效
        XGPushConfig.setStatAutoPage(this, false);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            boolean isPolicyAgreed = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("isPolicyAgreed", false);
            if (!isPolicyAgreed) {
                Log.i(TAG, "Show Permission Dialog");
                PolicyDialog.show(this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The agreement is saved before setup runs, so later launches go straight
                        // to setup without showing the dialog.
                        getInstance().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("isPolicyAgreed", true).apply();
                        PolicyDialog.reset();
                        getInstance().checkPermission();
                        getInstance().laterOnCreate();
                        getInstance().intActivity();
                    }
                });
            } else {
                checkPermission();
                laterOnCreate();
                intActivity();
            }
        } else {
            checkPermission();
            laterOnCreate();
            intActivity();
        }

        getIntentData(getIntent());
        initAdid();
    }

    /**
     * Only VIEW intents with a data URI are handled; the weishequ query parameter is passed to
     * native code and is null when the URI does not contain it. Both onCreate and onNewIntent call
     * this, so a link delivered to the running activity takes the same path.
     */
    protected void getIntentData(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                //如果有其他的参数，请自行获取
                String weishequ = uri.getQueryParameter("weishequ");
                Native.jumpWeiSheQu(weishequ);
            }
        }
    }

    //通用方法:统一获取google adid
    protected void initAdid() {
        // Each call creates its own single-thread executor so the lookup stays off the UI thread;
        // an exception is only printed and leaves mGoogleAdId as it was.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mGoogleAdId = AdIdProvider.fetchAdId(WeCGame.this.getApplicationContext());

                    Log.e(TAG, "google adid:  " + mGoogleAdId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One-time setup. The front image is added first so it covers the GL view while the rest
     * initializes. sHasInit is set at the very end, and because onResume skips onRealResume until
     * then, this method calls onRealResume itself when the activity is already resumed, for
     * example when setup was waiting on the policy dialog.
     */
    protected void intActivity() {
        // Front Image
        initFrontImage();

        org.cocos2dx.ext.Jni.init(this);
        Native.nativeInitApollo();

        //Voice Initialize
        ApolloVoiceDeviceMgr.ApolloVoiceDeviceInit(this.getApplicationContext(), this);

        MSDKDnsResolver.getInstance().init(this);

        // Keyboard changes are forwarded through runOnGLThread so the edit box helper and native
        // code are updated on the GL thread.
        new SoftKeyboardWatcher(getGLSurfaceView()).addListener(new SoftKeyboardWatcher.Listener() {
            @Override
            public void onKeyboardRatioChanged(final float ratio) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // 传入软键盘信息
                        Log.d(TAG, "et, onSoftKeyboardOpened");
                        Cocos2dxEditBoxHelper.onSoftKeyboardShow(ratio);
                        Native.nativeOnSoftKeyboardOpened(ratio);
                    }
                });
            }

            @Override
            public void onKeyboardHidden() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "et, onSoftKeyboardClosed");
                        Cocos2dxEditBoxHelper.onSoftKeyBoardHide();
                        Native.nativeOnSoftKeyboardClosed();
                    }
                });
            }
        });

        tracker = new Tracker();

        Log.i(TAG, "Device Name:" + Device.getDeviceFullName());
        // Read once here; the adapterAllScreen method returns false immediately whenever this
        // field is false.
        adapterAllScreen = Device.isAdapterAllScreen();

        adapterAllScreen();
        // On API 28 and above, full-screen adaptation lets content extend into the cutout along
        // the short edges; without it the cutout area is never used.
        if (adapterAllScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                getWindow().setAttributes(lp);
            }
        }
        // API 19及以上的，作全面屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 监听刘海屏被压的导致隐藏的情况，重新show回去
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Acts only when the FULLSCREEN flag has been cleared, meaning the status bar
                    // came back; adapterAllScreen reapplies the flags and the frame is re-laid out
                    // only when that succeeded.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if (adapterAllScreen()) {
                            // 如果adapterAllScreen返回了true，说明要重新显示frameLayout
                            mFrameLayout.requestLayout();
                            mFrameLayout.invalidate();
                        }
                    }
                }
            });
        }

        // 注册电量广播
        if (null == batteryReceiver) {
            // The null check stops a repeated call from registering a second receiver; onDestroy
            // unregisters it and sets it back to null.
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryChangedReceiver();
            registerReceiver(batteryReceiver, batteryFilter);
        }

        // WeC Init AppUpdate
        initSelfUpdateSDK();

        // sdk初始化完成标识，一定要放在最后便于判断
        sHasInit = true;
        // Covers the case where onResume ran before setup finished and therefore skipped
        // onRealResume.
        if (sHasInit && appRunning) {
            onRealResume();
        }

        Log.i(TAG, "onCreate end.");
    }

    /**
     * The key is the permission string plus _Time, for example
     * android.permission.READ_PHONE_STATE_Time, holding the denial time in milliseconds;
     * checkCanShowPermission reads the same key.
     */
    protected void recordPermissionDenyTime(String permission) {
        String flag = permission + "_Time";
        long time = System.currentTimeMillis();
        getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putLong(flag, time).apply();
    }

    /**
     * With no stored record the default of 0 makes delta equal to the current time, so the result
     * is true. Example: a denial recorded at T and checked at T plus one day gives 86,400,000,
     * below the limit, so false. A clock set back before the record gives a negative delta and
     * also false.
     */
    protected boolean checkCanShowPermission(String permission) {
        String flag = permission + "_Time";

        long last = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getLong(flag, 0);
        long now = System.currentTimeMillis();
        long delta = now - last;

        // Two days is 172,800,000 ms, which still fits in an int, so the product does not
        // overflow.
        if (delta >= 2*24*3600*1000) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Gathers both ungranted permissions into a single request. When a rationale should be shown,
     * which means the user denied before, the permission is asked again only once two days have
     * passed since the recorded denial; otherwise it is asked every time. An empty list sends no
     * request at all.
     */
    protected void checkPermission() {
        // 1.Read Phone State
        // 2. Storage
        int readPhoneStatePermission = ContextCompat.checkSelfPermission(this, PERMISSION_READ_PHONE_STATE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, PERMISSION_WRITE_EXTERNAL_STORAGE);

        ArrayList<String> requestPermissionList = new ArrayList<String>();

        if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            boolean showPermissionExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_READ_PHONE_STATE);
            if (showPermissionExplanation) {
                Log.i("WecGame", "User denied last request for READ_PHONE_STATE Permission");
                if (checkCanShowPermission(PERMISSION_READ_PHONE_STATE)) {
                    requestPermissionList.add(PERMISSION_READ_PHONE_STATE);
                }
            } else {
                requestPermissionList.add(PERMISSION_READ_PHONE_STATE);
            }
        }
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            boolean showPermissionExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_WRITE_EXTERNAL_STORAGE);
            if (showPermissionExplanation) {
                Log.i("WecGame", "User denied last request for WRITE_EXTERNAL_STORAGE Permission");
                if (checkCanShowPermission(PERMISSION_WRITE_EXTERNAL_STORAGE)) {
                    requestPermissionList.add(PERMISSION_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                requestPermissionList.add(PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        }

        if (requestPermissionList.size() > 0) {
            Log.i("WecGame", "ApolloPlayerActivity onCreate, requestPermissions: " + requestPermissionList.toString());
            // The results come back in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, requestPermissionList.toArray(new String[requestPermissionList.size()]), PERMISSION_REQUEST_CODE);
        } else {
            Log.i("WecGame", "No permission is requested");
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are used only for this request code and only when the two arrays have the same
        // length; every denied entry gets a fresh timestamp, which restarts its two-day wait.
        if (requestCode == PERMISSION_REQUEST_CODE &&
                permissions != null &&
                grantResults != null &&
                permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    recordPermissionDenyTime(permissions[i]);
                }
            }
        }
    }

    /**
     * Each start cancels the pending local notification alarm and the native-side notifications.
     * The PendingIntent has to match the one used to schedule the alarm, with the same receiver
     * and request code 1, or cancel removes nothing. Any failure is reported through Tracker and
     * does not interrupt the start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            // 取消本地通知。避免立即收到通知。
            Intent i = new Intent(getInstance(), NotificationReceiver.class);
            PendingIntent localNotifyPendingIntent = PendingIntent.getBroadcast(getInstance(), 1, i, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(localNotifyPendingIntent);
            // 取消Native层的本地通知。
            Jni.cancelAll();
        } catch (Exception e) {
            Tracker.reportException(this, e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Ends the whole process rather than finishing only this activity.
     */
    public void finishGame() {
        killSelf();
    }



    /**
     * Resume work that needs finished setup; it is reached from onResume or from the end of
     * intActivity, and only when sHasInit and appRunning are both true.
     */
    @Override
    protected void onRealResume() {
        Log.i(TAG, "onRealResume");
        super.onRealResume();

        // 适配全面屏。
        adapterAllScreen();
        // 恢复游戏时启动播放
        Cocos2dxVideoHelper.onResume();

    }

    /**
     * appRunning is set before the check, and it also lets XgNotificationCallback suppress pushes
     * while the activity is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        {
            appRunning = true;
            if (sHasInit && appRunning) {
                onRealResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

        // Clearing appRunning lets pushes be shown again and keeps intActivity from calling
        // onRealResume while the activity is paused; video is paused only after setup has
        // finished.
        appRunning = false;
        if (sHasInit) {
            Cocos2dxVideoHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the field back to null makes the static battery getters return 0 from this point
        // on.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Kills the whole process; used by finishGame and by onCreate when it finds a re-created
     * instance.
     */
    public void killSelf() {
        Log.i(TAG, "killSelf.");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult code:" + Integer.toString(resultCode));
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /** Check if this device has a camera */
    private boolean checkCameraHardware() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED, so storage mounted read-only counts as
     * unavailable.
     */
    public boolean checkSDCardAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }

    /**
     * Must run on the UI thread, which is why removeLaunchImage posts it there; setting
     * mFrontImage to null makes repeated calls do nothing.
     */
    protected void removeLaunchImageImpl() {
        if (mFrontImage != null && mFrameLayout != null) {
            mFrameLayout.removeView(mFrontImage);
            mFrontImage = null;
        }
    }

    // 用窗口背景遮住启动时的画面
    protected void initFrontImage() {
        // Skips when a cover is already present or the frame layout has not been created yet.
        if (mFrontImage == null && mFrameLayout != null) {
            mFrontImage = new ImageView(this);
            mFrameLayout.addView(mFrontImage);
            try {
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                if (mFrontImage != null) {
                    // A color windowBackground is painted as a background color; any other type is
                    // loaded as a drawable by resource id and stretched across the full frame. If
                    // resolving or loading fails, the error is only logged and an empty image view
                    // stays in the layout.
                    if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                        // 背景是颜色
                        int color = typedValue.data;
                        mFrontImage.setBackgroundColor(color);
                    } else {
                        // 背景是图片
                        Drawable drawable = getResources().getDrawable(typedValue.resourceId);
                        mFrontImage.setImageDrawable(drawable);
                        mFrontImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        mFrontImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "init front Image error : " + e.toString());
            }
        }
    }

    /**
     * Can be called from any thread; the removal itself always runs on the UI thread.
     */
    public void removeLaunchImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeCGame.this.removeLaunchImageImpl();
            }
        });
    }

    // 监听屏幕切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Device.invalidNotchScreen();
    }

    /**
     * Null until an onCreate gets past the sHasInit check.
     */
    public static WeCGame getInstance() {
        return instance;
    }

    public static String getGoogleAdid() {
        return mGoogleAdId;
    }

    /**
     * Returns false without touching the window when adaptation is off. On API 19 and above it
     * reads the View flag constants by reflection and sets layout-stable, layout-fullscreen and
     * fullscreen together on the decor view. Below API 19 it returns true without changing
     * anything. A NullPointerException from the reflection calls is logged and gives false. It is
     * called from intActivity, onRealResume and the visibility listener.
     */
    protected boolean adapterAllScreen() {
        if (!adapterAllScreen) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flagHideNavigation = 2;
            try {
                flagHideNavigation = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int flagFullscreen = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int flagHideNavigation_ = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int flagFullscreen_ = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int flagImmersiveSticky = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int flagLayoutStable = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                // 只隐藏状态栏，导航栏相关的标志不生效
                int systemUiFlag =
                        flagLayoutStable
                                | flagFullscreen
                                | flagFullscreen_;

                Cocos2dxReflectionHelper.invokeInstanceMethod(
                        getWindow().getDecorView(),
                        "setSystemUiVisibility", new Class[]{int.class},
                        new Object[]{systemUiFlag});
            } catch (NullPointerException e) {
                Log.e(TAG, "adapterAllScreen", e);

                return false;
            }
        }

        return true;
    }

    private native void nativeGameStart();

    /**
     * Called for each push that the push SDK wants to display; when no activity exists yet the
     * notification is still shown.
     */
    public class XgNotificationCallback implements XGPushNotifactionCallback {

        @Override
        public void handleNotify(XGNotifaction notification) {
            WeCGame instance = WeCGame.getInstance();
            if(instance != null && instance.appRunning) {
                Log.i(TAG, "Block the notification from XG because the app is running.");
            } else {
                notification.doNotify();
            }
        }
    }

    /**
     * Returns 0 when there is no activity or no registered receiver, for example before
     * intActivity or after onDestroy; otherwise it returns the receiver's latest value.
     */
    public static int getBatteryLevel()
    {
        if (null!=instance && null != instance.batteryReceiver) {
            return instance.batteryReceiver.getBatteryLevel();
        }
        return 0;
    }

    /**
     * Uses the same fallback of 0 as getBatteryLevel.
     */
    public static int getBatteryState()
    {
        if (null!=instance && null != instance.batteryReceiver) {
            return instance.batteryReceiver.getChargeStatus();
        }
        return 0;
    }

    /**
     * The parameters arrive as type then name, but getIdentifier expects name then type, so the
     * call reorders them. It returns 0 when no resource matches, and it requires instance to be
     * set because the package name comes from it.
     */
    public static int getResouceIdentifier(String type, String theStringName) {
        return getContext().getResources().getIdentifier(theStringName, type, instance.getPackageName());
    }

    /**
     * A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used in
     * place of a string resource.
     */
    public static String getAppName() {
        ApplicationInfo applicationInfo = getContext().getApplicationInfo();
        int labelRestId = applicationInfo.labelRes;
        return labelRestId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getContext().getString(labelRestId);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //for application self update
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private void initSelfUpdateSDK() {

    }

    public static boolean isYYBinstall() {

        boolean yybInstalled = false;
        WeCGame weChatGame = WeCGame.getInstance();
        return yybInstalled;

    }

    /**
     * The result depends only on whether getInstance() returns an activity.
     */
    public static boolean startCheckYYBPatchUpdate() {

        boolean bRet = false;
        WeCGame weChatGame = WeCGame.getInstance();
        if (weChatGame != null) {
            bRet = true;
        }
        return bRet;

    }

    /**
     * The result depends only on whether getInstance() returns an activity.
     */
    public static boolean startYYBPatchDownload() {

        boolean bRet = false;
        WeCGame weChatGame = WeCGame.getInstance();
        if (weChatGame != null) {
            bRet = true;
        }
        return bRet;

    }

// Application self update listener
    private com.tencent.tmselfupdatesdk.ITMAppUpdateListener mSelfUpdateListener = new com.tencent.tmselfupdatesdk.ITMAppUpdateListener() {
    };


    /**
     * Progress, install start and install completion are forwarded to native code; start and state
     * changes are only logged.
     */
    private com.tencent.bs.dl.listener.AppDownloadListener mYYBDownloadListener = new com.tencent.bs.dl.listener.AppDownloadListener() {
        @Override
        public void onDownloadStarted(DownloadInfo downloadInfo) {
            Log.i(TAG, "下载开始： " + downloadInfo);
        }

        @Override
        public void onDownloadStateChanged(DownloadInfo downloadInfo) {
            Log.i(TAG, "下载状态变化： " + downloadInfo);
        }

        @Override
        public void onDownloadProgressChanged(DownloadInfo downloadInfo) {
            Log.i(TAG, "下载进度变化： " + downloadInfo);
            // receivedLength and fileSize are passed to native unchanged.
            Native.informYYBDownloadProgress(downloadInfo.receivedLength, downloadInfo.fileSize);
        }

        @Override
        public void onInstallStarted(DownloadInfo downloadInfo) {
            Log.i(TAG, "安装开始： " + downloadInfo);
            // Native code is told that the download finished at the moment installation begins.
            Native.informYYBDownloadOK();
        }

        @Override
        public void onInstalled(DownloadInfo downloadInfo) {
            Log.i(TAG, "已安装了： " + downloadInfo);
            Native.informYYBInstalled();
        }
    };

    /*
    * 通知前端微社区跳转
    * */
    public void showWeiSheQu(final String url) {
        Log.d("WecGame", String.format("WeCGame shequURL %s", url));
        //微社区通知前端接口
        com.tencent.slugsdk.webview.WebViewLauncher.openInGameCommunityDefault(this, url, 2, "YOUR_QQ_APP_ID", "YOUR_WX_APP_ID");
    }

    //启动GRobot
    public void SetGrobotActivity() {
        GRobot.setActivity(this);
    }

    public static void ensureGameLibLoad() {
    }

    private Tracker tracker;
    /**
     * True between onResume and onPause; it gates onRealResume and makes XgNotificationCallback
     * drop pushes.
     */
    public boolean appRunning = false;
    private boolean adapterAllScreen = false;
    /**
     * Static, so it stays set beyond this activity's lifecycle; only an onCreate that passes the
     * sHasInit check assigns it.
     */
    private static WeCGame instance;
    private BatteryChangedReceiver batteryReceiver = null;
    private static final String TAG = "WeCGame";
    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    /**
     * Ties the request made in checkPermission to the result handled in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Non-null while the launch cover sits in mFrameLayout.
     */
    protected ImageView mFrontImage = null;

}
