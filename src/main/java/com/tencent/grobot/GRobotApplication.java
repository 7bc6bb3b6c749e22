/*
 * Process-wide singleton holding the robot's runtime state: the root and current Context, the game
 * parameters, and the login and user records built from them. The parameters are parsed from a
 * JSON string or restored from SharedPreferences. init stores the root context, parses the
 * parameters, does one-time library setup, hands the context to ParamManager and installs a
 * keyboard watcher. Activities later swap the current context in and out, and self() returns
 * whichever context is live. The getters derived from gameParam, other than getGameParam itself,
 * return empty strings, zero, false or a fixed string when nothing was parsed.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.up.nb.ParamManager;
import com.tencent.up.nb.common.DeviceUtils;

public class GRobotApplication {
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built object.
     */
    private volatile static GRobotApplication instance = null;
    private boolean hasBackground = false;
    private boolean hasInit = false;
    /**
     * Kept as the inverse of hasBackground by setBackground; being public, other code can also
     * write it directly.
     */
    public boolean hasShowMainView = false;

    /**
     * 构造函数 私有 不允许调用者直接构造
     */
    private GRobotApplication() {
        hasBackground = false;
    }


    /**
     * 获取唯一实例 加锁防止异常
     *
     * @return GRobotApplication
     */
    public static GRobotApplication getInstance() {
        // Double-checked locking: the outer test avoids the lock once the instance exists. The
        // inner test stops two threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (GRobotApplication.class) {
                if (null == instance) {
                    instance = new GRobotApplication();
                }
            }
        }
        return instance;
    }

    private Context rootContext;
    private Context currContext;
    private GameParameters gameParam;
    private LoginInfo loginInfo;
    private UserInfo userInfo;
    private static final String PREFERENCE_NAME = "XIAOYUE_PREF";
    private static final String GAME_PARAMETERS_KEY = "XIAOYUE_PREF_GAME_PARAMETERS";


    /**
     * 初始化上下文、游戏相关参数等信息
     */
    public void init(Context context, String gameParamStr) {
        // rootContext must be set before parsing, because parseGameParameters reads and writes the
        // stored parameter string through it.
        this.rootContext = context;
        parseGameParameters(gameParamStr);

        // One-time setup guarded by hasInit. The flag is set even when initSharedBugly returned
        // early for lack of parameters, so a later init that has parameters does not run it again.
        if (!hasInit) {
            // 初始化bugly
            initSharedBugly(context);
            // 初始化TBS
            initTBS(context);
        }
        hasInit = true;

        // ParamManager gets the root context on every init call. The keyboard watcher installed
        // next is also set on each call and requires context to be an Activity.
        ParamManager.setContext(this.rootContext);
        //键盘监听
        monitorKeyboard(context);
    }


    /**
     * 获取上下文
     */
    public static Context self() {
        // Prefers the context of the screen in front, set through setCurrContext, and falls back
        // to the one given to init. Returns null if getInstance was never called.
        if (instance != null) {
            if (instance.currContext != null) {
                return instance.currContext;
            }
            return instance.rootContext;
        }
        return null;
    }

    public void setCurrContext(Context context) {
        // Writes through the static instance and mirrors the context into ParamManager. Passing
        // null, as onBackPressed does, makes self() return rootContext again.
        instance.currContext = context;
        ParamManager.setContext(context);
    }

    public Context getCurrContext() {
        return instance.currContext;
    }

    public boolean isBackground() {
        return hasBackground;
    }

    public void setBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        // Example: setBackground(true) leaves hasShowMainView false, and setBackground(false) sets
        // it true.
        hasShowMainView = !hasBackground;
    }


    public void initSharedBugly(Context context) {

        // gameParam is needed because the stored value embeds the gameId. With no context or no
        // parameters, nothing is written.
        if(context==null || gameParam == null)
            return;
        Context applicationContext = null;
        // An Activity is swapped for its Application; any other Context is used as given.
        if (context instanceof Activity) {
            applicationContext = ((Activity)context).getApplication();
        } else {
            applicationContext = context;
        }

        SharedPreferences.Editor sp = applicationContext.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE).edit();
        // Stores the app version name and the gameId joined by an underscore, written
        // synchronously with commit.
        sp.putString("YOUR_BUGLY_APP_ID", DeviceUtils.getVerName() + "_" + gameParam.gameId);
        sp.commit();
    }

    public void initTBS(Context context){

        // Both init callbacks are empty, so the outcome of X5 setup is not observed here.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        Context applicationContext = null;
        if (context instanceof Activity) {
            applicationContext = ((Activity)context).getApplication();
        } else {
            applicationContext = context;
        }

        // 初始化腾讯X5内核
        QbSdk.initX5Environment(applicationContext, cb);
    }

    /**
     * 解析游戏相关相关参数
     */
    private void parseGameParameters(String gameParamStr) {
        // An empty argument reuses the last saved string, and a non-empty one replaces the saved
        // copy. If both are empty, or rootContext is null (getSharedParam then returns null),
        // gameParam and the derived records keep their previous values.
        if (TextUtils.isEmpty(gameParamStr)) {
            gameParamStr = getSharedParam(rootContext, GAME_PARAMETERS_KEY, "");
        } else {
            setSharedParam(rootContext, GAME_PARAMETERS_KEY, gameParamStr);
        }
        if (TextUtils.isEmpty(gameParamStr)) {
            return;
        }

        gameParam = new GameParameters(gameParamStr);

        // The derived records and the ParamManager settings are rebuilt only after gameParam is
        // replaced, since each of them reads it.
        initLoginInfo();
        initUserInfo();
        setNBParam();
    }

    private void setNBParam() {
        ParamManager.getInstance(getCurrContext());
        ParamManager.setIsDebug(gameParam.debugNB);
        ParamManager.setNBProtocolUrl(ParamManager.getNBProtocolUrl());
    }

    /**
     * 获取游戏相关参数信息
     */
    public GameParameters getGameParam() {
        return gameParam;
    }

    /**
     * 获取openId
     */
    public String getOpenId() {
        if (gameParam != null) {
            return gameParam.openid;
        }

        return "";

    }

    /**
     * 获取历史记录提示
     */
    public String getTipSuffix() {
        if (gameParam == null) {
            return "";
        }
        return "gameId=" + gameParam.gameId + "&source=" + gameParam.source + "&openId=" + gameParam.openid;
    }

    public boolean hasGameShareVoice() {
        if (gameParam == null) {
            return false;
        }
        // Only the value 1 enables shared voice; 0, 2 or any other value reads as off.
        return gameParam.shareVoice == 0x01 ? true : false;
    }

    /**
     * 获取后台区服
     *
     * @return 1测试区 ，0正式区
     */
    public int getServerKey() {
        if (gameParam == null) {
            return 0;
        }
        return gameParam.debug;
    }

    /**
     * 游戏是否开启日志
     *
     * @return true：开启日志， false：关闭日志
     */
    public boolean isDebug() {
        if (gameParam == null) {
            return false;
        }
        return gameParam.debugLog == 0x01 ? true : false;
    }

    /**
     * 获取初始化指令
     */
    public String getInitQuestion() {
        if (gameParam != null) {
            return gameParam.getQuestion();
        }
        return "";
    }

    public String getHeaderUrlStr() {
        if (gameParam != null) {
            return gameParam.headerUrlStr;
        }

        return "";
    }


    /**
     * 获取SharedPreferences
     *
     * @param key
     * @param defaultValue
     * @return defaultValue if the preference cannot be retrieved
     */
    private String getSharedParam(Context context, String key, String defaultValue) {
        // With no context this returns null, not defaultValue, and parseGameParameters then treats
        // the result as empty.
        if (context == null) {
            return null;
        }
        String value = defaultValue;
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            value = sharedPref.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * 设置SharedPreferences
     */
    private void setSharedParam(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            // apply writes asynchronously, unlike the commit used for the other preference file in
            // initSharedBugly.
            sharedPref.edit().putString(key, value).apply();
        }
    }

    /**
     * 获取引导播放过的状态
     *
     * @return has played
     */
    public boolean getIntroStatus(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        boolean value = defaultValue;
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            value = sharedPref.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * 设置引导播放过的状态
     */
    public void setIntroStatus(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            sharedPref.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * 键盘检测监听
     */
    private void monitorKeyboard(final Context context) {
        // The cast requires an Activity; any other Context throws ClassCastException here.
        final View decorView = ((Activity) context).getWindow().getDecorView();
        NativeManager.getInstance().setKeyBoardListener(decorView, new ViewTreeObserver.OnGlobalLayoutListener() {
            private int statusBarHeight;

            @Override
            public void onGlobalLayout() {
                //app可见区域
                Rect r = new Rect();
                // Compares the root view height with the visible window frame, and the gap is
                // taken as the keyboard height in pixels.
                decorView.getWindowVisibleDisplayFrame(r);
                //得到键盘的高度
                int screenHeight = decorView.getRootView().getHeight();
                int visibleHeight = r.bottom - r.top;
                int heightDifference = screenHeight - visibleHeight;
                TLog.e("keyboard", "keyboard height(单位像素) = " + heightDifference);

                float heightP = Float.valueOf(heightDifference * 773) / ViewUtils.getScreenHeightPixels(context);
                TLog.e("keyboard", "keyboard heightP = " + heightP);

                // A gap over 100 px counts as the keyboard being shown. Example: root height 2000
                // with a visible frame of 0..1300 gives 700, so shown; a frame of 0..1950 gives
                // 50, so hidden. onKeyBoardShow runs on every layout pass, not only on changes.
                if (heightDifference > 100) {//视为软键盘显示出现

                    NativeManager.getInstance().onKeyBoardShow(true, 16); //显示键盘
                } else {
                    NativeManager.getInstance().onKeyBoardShow(false, 16); //隐藏键盘
                }
            }
        });
    }

    /**
     * get accountId
     */
    public String getAccountId() {
        // Example: openid "abc" and roleId "7" give "abc_7". With no parameters, the fixed
        // fallback string is returned.
        final String identifier_not_found = "unkonwn";
        if (gameParam == null) {
            return identifier_not_found;
        }
        return gameParam.openid + "_" + gameParam.roleId;
    }

    /**
     * 获取场景id
     */
    public int getSceneId() {
        if (gameParam == null)
            return 0;
        return gameParam.sceneCode;
    }

    public int getHeroId() {
        if (gameParam == null) {
            return 0;
        }
        return gameParam.heroId;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void initLoginInfo() {
        // A fresh record is created on each call. With no parameters, callers get an object whose
        // fields are null or zero rather than a null reference.
        loginInfo = new LoginInfo();
        if (gameParam != null) {
            loginInfo.appId = gameParam.appid;
            loginInfo.token = gameParam.accessToken;
            loginInfo.sig = gameParam.sig;
            loginInfo.loginType = gameParam.loginType;
            loginInfo.enc = gameParam.enc;
            // msdkVer 3, the GameParameters default, gives ticketType 3 and copies timestamp. Any
            // other version, for example 5, gives ticketType 6 and copies the four msdk fields
            // instead.
            loginInfo.ticketType = gameParam.msdkVer != 3 ? 6 : 3;
            loginInfo.openId = gameParam.openid;
            loginInfo.source = gameParam.source;

            if (loginInfo.ticketType == 6) {
                loginInfo.msdkGameId = gameParam.msdkGameId;
                loginInfo.msdkChannelId = gameParam.msdkChannelId;
                loginInfo.msdkToken = gameParam.msdkToken;
                loginInfo.msdkSigKey = gameParam.msdkSigKey;
            } else {
                loginInfo.enc = gameParam.enc;
                loginInfo.openId = gameParam.openid;
                loginInfo.timestamp = gameParam.timestamp;
            }
        }
    }

    public void initUserInfo() {
        // Always a new object, filled only when parameters exist; source, systemId and regionId
        // keep their field defaults. msdkGameId is stored as text, so 0 becomes "0".
        userInfo = new UserInfo();
        if (gameParam != null) {
            userInfo.msdkGameId = String.valueOf(gameParam.msdkGameId);
            userInfo.gameId = gameParam.gameId;
            userInfo.partitionId = gameParam.partitionId;
            userInfo.roleId = gameParam.roleId;
            userInfo.platId = gameParam.platId;
            userInfo.areaId = gameParam.areaId;
            userInfo.hreadUrlStr = gameParam.headerUrlStr;
            userInfo.userName = gameParam.userName;
            userInfo.gameCode = gameParam.gameCode;
            userInfo.question = gameParam.question;
            userInfo.ext = gameParam.ext;
            userInfo.scene = gameParam.scene;
        }
    }


    /**
     * Non-static inner class, so each instance is tied to the enclosing GRobotApplication; it is
     * filled by initLoginInfo.
     */
    public class LoginInfo {
        public String appId;
        public String token;
        public String sig;
        public int enc;
        public String openId;
        public String source;
        public long timestamp;
        public int loginType;
        public int ticketType;
        public int msdkGameId;
        public int msdkChannelId;
        public String msdkToken;
        public String msdkSigKey;
    }

    /**
     * Filled by initUserInfo. The last three fields are never set from the parameters.
     */
    public class UserInfo {
        public String msdkGameId;
        public String gameId;
        public String partitionId;
        public String roleId;
        public int platId;
        public int areaId;
        public String hreadUrlStr;
        public String userName;
        public String gameCode;
        public String question;
        public String ext;
        public String scene;
        public String source = "xy_sdk";
        public int systemId = 1;
        public int regionId = 1;
    }


}
