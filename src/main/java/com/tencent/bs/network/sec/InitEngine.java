/*
 * Sends the SDK initialization request and turns its reply into AuthManager state. It is created
 * and driven by AuthManager, whose flags it updates through markInitSucceed or markInitFailed when
 * onFinished runs.
 */
package com.tencent.bs.network.sec;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.network.engine.BaseEngine;
import com.tencent.bs.network.jce.AuthFileItem;
import com.tencent.bs.network.jce.InitializeSdkReq;
import com.tencent.bs.network.jce.InitializeSdkRsp;
import com.tencent.bs.util.IoUtils;
import com.tencent.bs.util.Logger2;

import java.util.ArrayList;

/**
 * 用于发InitializeSdkReq的类
 */
class InitEngine extends BaseEngine {

	/**
	 * Builds an InitializeSdkReq with the APK file list and randNum 100, and has native code
	 * encrypt it. Returns the result of send.
	 */
	public int sendRequest() {
		InitializeSdkReq initializeSdkReq = new InitializeSdkReq();

		// The timestamp is read once and passed both to native encryption and to send, so both see
		// the same value.
		long currentTime = System.currentTimeMillis();
		ArrayList<AuthFileItem> apkFileNames = SecManager.getInstance()
				.getApkFileNames();
		initializeSdkReq.keyFileList = apkFileNames;
		initializeSdkReq.randNum = 100;

		// Throwable is caught so a missing native library or an unconfigured SecNative only logs,
		// and the request is sent anyway.
		try {
			SecNative.get().encryptAuthReq(
					SdkContext.getInstance().getContext(), initializeSdkReq,
					initializeSdkReq.randNum, currentTime);
		} catch (Throwable e) {
			Logger2.e(TAG, e.getMessage());
		}

		Logger2.i(TAG, ">send");
		return send(initializeSdkReq, currentTime);

	}

	private static final String TAG = "InitEngine_";

	@Override
	protected void onFinished(int requestId, JceStruct req, JceStruct rsp, int errorCode) {
		if (rsp == null) {
			Logger2.e(TAG, ">response");
			AuthManager.getInstance().markInitFailed();
			return;
		}
		if (rsp instanceof InitializeSdkRsp) {
			InitializeSdkRsp resp = (InitializeSdkRsp) rsp;
			// Success needs both ST and skey non-empty; either missing counts as failure, leaving
			// initSucceed false so a later initIfNeeded sends again.
			if (IoUtils.isEmpty(resp.ST) || IoUtils.isEmpty(resp.skey)) {
				Logger2.e(TAG, ">response ST skey is empty!");
				AuthManager.getInstance().markInitFailed();
			} else {
				// 更新到SecManager
				Logger2.i(TAG, ">response ST skey is ok!");
				SecManager.getInstance().updateSecurity(resp.ST, resp.skey);
				AuthManager.getInstance().markInitSucceed();
			}
		}
	}
}
