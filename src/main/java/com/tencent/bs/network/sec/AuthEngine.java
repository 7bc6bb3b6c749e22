/*
 * Sends the authentication request: it builds an AuthSdkReq from the APK file list, lets the
 * native layer encrypt it with a shared timestamp, and sends it through BaseEngine. When the reply
 * arrives, onFinished stores its ST and skey in SecManager if both are non-empty; unlike
 * InitEngine it changes no AuthManager state.
 */
package com.tencent.bs.network.sec;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.network.engine.BaseEngine;
import com.tencent.bs.network.jce.AuthFileItem;
import com.tencent.bs.network.jce.AuthSdkReq;
import com.tencent.bs.network.jce.AuthSdkRsp;
import com.tencent.bs.util.IoUtils;
import com.tencent.bs.util.Logger2;

import java.util.ArrayList;

/**
 * 用于发AuthSdkReq的类
 */
public class AuthEngine extends BaseEngine {

	public void sendRequest() {
		AuthSdkReq authSdkReq = new AuthSdkReq();

		// The same timestamp goes to encryptAuthReq and to send.
		long currentTime = System.currentTimeMillis();

		ArrayList<AuthFileItem> apkFileNames = SecManager.getInstance()
				.getApkFileNames();
		authSdkReq.keyFileList = apkFileNames;
		authSdkReq.randNum = 100;

		// Catching Throwable also covers errors from loading the native library or constructing
		// SecNative, so the request is still sent after the failure is logged.
		try {
			SecNative.get().encryptAuthReq(
					SdkContext.getInstance().getContext(), authSdkReq,
					authSdkReq.randNum, currentTime);
		} catch (Throwable e) {
			Logger2.e(TAG, e.getMessage());
		}
		Logger2.i(TAG, ">sending");

		send(authSdkReq, currentTime);

	}

	private static final String TAG = "AuthEngine_";

	@Override
	protected void onFinished(int requestId, JceStruct req, JceStruct rsp, int errorCode) {
		if (rsp == null) {
			Logger2.i(TAG, ">onFinished failed 0");
			return;
		}
		if (rsp instanceof AuthSdkRsp) {
			
			AuthSdkRsp resp = (AuthSdkRsp) rsp;
			
			if (IoUtils.isEmpty(resp.ST) || IoUtils.isEmpty(resp.skey)) {
				Logger2.i(TAG, ">onFinished failed 1");
				return;
			} else {
				// 更新到SecManager
				SecManager.getInstance().updateSecurity(resp.ST, resp.skey);
				Logger2.i(TAG, ">onFinished succ");
			}

		} else {
			Logger2.i(TAG, ">onFinished failed 2");
		}

	}

}
