/*
 * Requests setting lists for a list of types and hands the outcome to a callback held through a
 * WeakReference. Once that callback has been collected, results are only logged. BaseEngine.send
 * does the transport, and onFinished picks onSettings or onError.
 */
package com.tencent.bs.network.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.network.jce.GetSettingsRequest;
import com.tencent.bs.network.jce.GetSettingsResponse;
import com.tencent.bs.network.jce.SettingsCfg;
import com.tencent.bs.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetSettingEngine extends BaseEngine{
	
	private WeakReference<GetSettingCallback> mCallback;

	
	/**
	 * A null callback is ignored, which leaves any earlier callback in place.
	 */
	public void setCallback(GetSettingCallback callback){
		if(callback != null){
			mCallback = new WeakReference<GetSettingCallback>(callback);
		}
	}

	public int requestSettings(ArrayList<Integer> typeList){
		GetSettingsRequest request = new GetSettingsRequest();
		request.typeList = typeList;
		
		return send(request);
	}
	
	@Override
	protected void onFinished(int requestId, JceStruct request,
			JceStruct response, int result) {
		if(mCallback == null){
			Logger2.w("GetSettingEngine_", ">onFinished mCallback == null");
			return;
		}
		GetSettingCallback callback = mCallback.get();
		if(callback == null){
			Logger2.w("GetSettingEngine_", ">onFinished cb == null");
			return;
		}else{
			Logger2.w("GetSettingEngine_", ">onFinished cb = " + callback);
		}
		
		// Any other response, including the null passed on every failure path, goes to onError
		// together with the engine's result code.
		if(response instanceof GetSettingsResponse){
			callback.onSettings(requestId, ((GetSettingsResponse)response).settings);
		}else{
			callback.onError(requestId, result);
		}
	}
	
	
	public interface GetSettingCallback{
		
		public void onSettings(int reqId, List<SettingsCfg> cfgList);
		
		public void onError(int reqId, int result);
	}
	
}
