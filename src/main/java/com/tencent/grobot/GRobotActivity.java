/*
 * Full-screen portrait activity that hosts the robot's main view. onCreate removes the title,
 * window dimming, status bar and navigation, then initGrobot registers this activity, the
 * extension packages, the module name and the native-action callback with EnterManager before
 * asking it to show the main view. onResume and onBackPressed point GRobotApplication's current
 * context at this activity while it is in front and clear it on back. The system-UI listener
 * re-hides the bars whenever they reappear.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.nb.engine.XYExtendPackages;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.up.nbsdk.EnterManager;
import com.tencent.up.nbsdk.IEnterManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class GRobotActivity extends Activity implements View.OnSystemUiVisibilityChangeListener {
    public static final String TAG = "GRobotActivity";
    private static final String URL_PREFIX_OFFICIAL = "https://sdk.robot-service.example/native/pack/url";
    private static final String URL_PREFIX_TEST = "https://testsdk.robot-service.example/native/pack/url";
    /**
     * Actions sent out of the main view arrive here and go straight to GRobot.urlCallback, which
     * hands them to the native layer.
     */
    private static IEnterManager iEnterManager = new IEnterManager(){
        @Override
        public void callNativeAction(String args) {
            GRobot.urlCallback(args);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added, so this comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.0f;
        window.setAttributes(wlp);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideStatusBarAndNavigation();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        // Portrait is requested only when it isn't already the requested orientation, and never on
        // API 26.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //适配刘海屏
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        initGrobot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a screen that took the current context (the video screen)
        GRobotApplication.getInstance().setCurrContext(this);
        FuncUtils.hideVirtualNavigation(this);
    }

    private void initGrobot() {
        try {
            TLog.e("grobot_java", "initApplication");
            GRobotApplication.getInstance().setCurrContext(this);
            EnterManager.setActivity(this);
            ArrayList<HippyAPIProvider> packages = new ArrayList<>();
            packages.add(new XYExtendPackages());
            EnterManager.setExtPackages(packages);
            EnterManager.setMuduleName("GRobotSDK");
            EnterManager.setIEnterManager(iEnterManager);
            // Without parsed game parameters there is no gameId or openId to send, so the view is
            // closed instead of shown. The EnterManager setup above has already taken effect.
            if (GRobotApplication.getInstance().getGameParam() == null) {
                XYEnterManager.closeMainView();
                return;
            }
            JSONObject param = new JSONObject();
            param.put("gameId", GRobotApplication.getInstance().getGameParam().gameId);
            param.put("openId",GRobotApplication.getInstance().getGameParam().openid);
            param.put("appKey", "xiaoyue");
            // Only debug == 1 selects the test prefix; 0 or any other value uses the official one.
            String inUrl = GRobotApplication.getInstance().getGameParam().debug == 1 ? URL_PREFIX_TEST : URL_PREFIX_OFFICIAL;
            EnterManager.showMainView(inUrl,param.toString(),"2");
            FuncUtils.hideVirtualNavigation(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the current context makes GRobotApplication.self() fall back to the root
        // context once this screen is gone.
        GRobotApplication.getInstance().setCurrContext(null);
        XYEnterManager.getInstance().closeMainView();
    }

    private void hideStatusBarAndNavigation() {
        // IMMERSIVE_STICKY exists only from API 19 (KITKAT). Older devices get plain fullscreen
        // plus hidden navigation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // SENSOR_PORTRAIT lets the sensor choose between normal and upside-down portrait after any
        // configuration change.
        setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }


    private void setOritation(int orientation) {
        // The request is skipped on API level 26 (O) alone; every other level applies it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(orientation);
        }
    }

    /**
     * Hides the status bar and navigation again whenever the system UI visibility changes.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        TLog.d("VideoPlayActivity", "onSystemUiVisibilityChange, v=" + visibility);
        this.hideStatusBarAndNavigation();
    }
}
