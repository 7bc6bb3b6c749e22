/*
 * Static store shared across the SDK. NBApplication sets the context, ids and debug flag, NBLoader
 * sets the module name and H5 url, and GlobalUtil reads the context to query the network. Every
 * field is static, so the instance from getInstance is only a handle. The string setters other
 * than setIds turn null into an empty string.
 */
package com.tencent.up.nb;

import android.content.Context;

/**
 * Static store of the page SDK's parameters: context, debug flag, protocol and H5 urls, app key,
 * game and user ids, module name.
 */
public class ParamManager {
    private static final ParamManager sInstance = new ParamManager();
    /**
     * The context is kept as given, not as the application context; getInstance ignores null,
     * while setContext stores it.
     */
    private static Context sContext;
    private static boolean sIsDebug;
    private static String sNBProtocolUrl = "";
    private static String sH5Url = "";
    private static String sAppKey = "";
    private static String sGameId = "";
    private static String sOpenId = "";
    private static String sModuleName = "";

    public static ParamManager getInstance(Context context) {
        if (context != null) {
            sContext = context;
        }
        return sInstance;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setIsDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    public static void setNBProtocolUrl(String url) {
        sNBProtocolUrl = url == null ? "" : url;
    }

    public static String getNBProtocolUrl() {
        return sNBProtocolUrl;
    }

    public static void setH5Url(String url) {
        sH5Url = url == null ? "" : url;
    }

    public static String getH5Url() {
        return sH5Url;
    }

    /**
     * Package-private and stores the values as given, so a null id stays null here.
     */
    static void setIds(String appKey, String gameId, String openId) {
        sAppKey = appKey;
        sGameId = gameId;
        sOpenId = openId;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getGameId() {
        return sGameId;
    }

    public static String getOpenId() {
        return sOpenId;
    }

    public static void setModuleName(String name) {
        sModuleName = name == null ? "" : name;
    }

    public static String getModuleName() {
        return sModuleName;
    }
}
