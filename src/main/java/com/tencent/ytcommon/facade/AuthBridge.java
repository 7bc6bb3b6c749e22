package com.tencent.ytcommon.facade;

import android.content.Context;

import com.tencent.ytcommon.auth.Auth;

/**
 * 授权认证的辅助类
 */
public class AuthBridge {

    static {
        // Loads the native library once, when the class is first used, so it is in place before
        // any call to authenticate.
        System.loadLibrary("YTCommon");
    }

    /**
     * 认证方法
     *
     * @param ctx       上下文
     * @param appKey
     * @param gameId
     * @param debugable
     */
    public static void authenticate(Context ctx, String appKey, int gameId, boolean debugable) {
        Auth.authenticate(ctx, appKey, gameId, debugable);
    }
}
