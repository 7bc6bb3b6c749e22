/*
 * Wraps the GameJoyAssistant recording calls as static methods, each passing the WeCGame instance
 * as its context. The two check methods first register an EventRouter handler for their result
 * event and only then start the check, and that handler forwards the result to a native method.
 */
package com.tencent.tmgp.wec.util;

import com.tencent.qqgamemi.api.GameJoyAssistant;
import com.tencent.qqgamemi.api.SDKFeature;
import com.tencent.qqgamemi.api.VideoQuality;
import com.tencent.qqgamemi.event.EventHandler;
import com.tencent.qqgamemi.event.EventID;
import com.tencent.qqgamemi.event.EventRouter;
import com.tencent.tmgp.wec.WeCGame;

public class ScreenRecorderUtils {
	private static final String TAG = "VideoRecorderUtils";
	private static ScreenRecorderUtils instance = null;

	public static ScreenRecorderUtils getInstance() {
		if (null == instance)
			instance = new ScreenRecorderUtils();
		return instance;
	}

	/** 初始化 录屏SDK
	 */
	public static void initialized() {
		GameJoyAssistant.initialized(WeCGame.getInstance());
	}

	/**
	 * 刷新 MSDK 的ticket
	 */
	public static void refreshMSDKTicket(String openId, String accessToken, int platformId, String payToken){
		GameJoyAssistant.refreshMSDKTicket(WeCGame.getInstance(), openId, accessToken, platformId, payToken);
	}

	/**
	 * SDK 功能检测结果回调
	 */
	public static void checkSDKFeature(){
		// The handler is added before checkSDKFeature is called, so a result delivered during or
		// right after the call still finds it.
		EventRouter.getInstance().addEventHandler(EventID.GAMEJOY_SDK_FEATURE_CHECK_RESULT, new EventHandler() {

			@Override
			public void onReceive(Object... params) {
				// The first event parameter is an Integer result, and isEnable tells whether the
				// Manual feature is set in it; that boolean is what native code receives.
				int result = (Integer) params[0];
				onSDKFeatureChecked(SDKFeature.Manual.isEnable(result));
			}
		});
		GameJoyAssistant.checkSDKFeature(WeCGame.getInstance());
	}

	/**
	 * SDK 权限检测结果回调
	 */
	public static void checkSDKPermission(){
        EventRouter.getInstance().addEventHandler(EventID.GAMEJOY_SDK_PERMISSION_CHECK_RESULT, new EventHandler() {

            @Override
            public void onReceive(Object... params) {
                // The first parameter must be a Boolean; any other type throws ClassCastException
                // in this cast.
                boolean hasRecordPermission = (Boolean) params[0];
                onSDKPermissionChecked(hasRecordPermission);
            }
        });
        GameJoyAssistant.checkSDKPermission(WeCGame.getInstance());
	}
	
	/**
	 * 开始录屏
	 */
	public static void startRecorder(){
		GameJoyAssistant.startRecorder(WeCGame.getInstance());
	}

	/**
	 * 停止录屏
	 */
	public static void stopRecorder(){
		GameJoyAssistant.stopRecorder(WeCGame.getInstance());
	}

	/**
	 * 设置是否使用高质量
	 * @param enable
	 */
	public static void enableHighQuality(boolean enable){
		// true maps to VideoQuality.High and false to VideoQuality.Low.
		VideoQuality quality = enable ? VideoQuality.High : VideoQuality.Low;
		GameJoyAssistant.setVideoQuality(WeCGame.getInstance(), quality);
	}

	/**
	 * Implemented in native code and called from the feature-check handler with the decoded
	 * result.
	 */
	public static native void onSDKFeatureChecked(boolean isEnable);

    public static native void onSDKPermissionChecked(boolean hasPermissions);
}
