/*
 * Runs a local DNS probe: it resolves a host name built from the task uuid, waits, then asks a
 * remote HTTP endpoint about that name and passes the server's reply back. exceuteLocalTask checks
 * only that the manager has an app context, then starts an asyncHttpsPost thread; the request's
 * param map is not validated. Each thread holds its own task data, uuid and callback, so
 * concurrent tasks share no state in this class.
 */
package com.tencent.gcloud.transceivertool.local;

import android.util.Base64;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.VmpCallback;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class LocalDns implements ILocalTask {

	@Override
	public int exceuteLocalTask(CCLocalTaskParam msgbody, String uuid, VmpCallback callback) {
		
		// Only the init check can fail here; a non-success code is returned without starting a
		// thread.
		int rtn = checkParam(msgbody.param);
		if (rtn != ErrorCode.SUCCESS.getKey()) {
			return rtn;
		}
		
		asyncHttpsPost asyncTask = new asyncHttpsPost(msgbody, uuid, callback);
        new Thread(asyncTask).start();
		return ErrorCode.SUCCESS.getKey();
	}

	@Override
	public int checkParam(HashMap<String, String> param) {
		if (null == TransceiverManager.getInstance().getAppContext()) {
			LogUtil.e(ConfigConsts.LOG_TAG, "[LocalDns.checkParam]please init first");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}
		
		return ErrorCode.SUCCESS.getKey();
	}
	
	private static class asyncHttpsPost implements Runnable 
	{
		private CCLocalTaskParam _rawData = null;
		private int _resCode = ErrorCode.SUCCESS.getKey();
		private VmpCallback _customPipeCallback;
		private String _uuid;
		
		asyncHttpsPost(CCLocalTaskParam rawData, String uuid, VmpCallback callback) {
			this._rawData = rawData;
			this._uuid = uuid;
			this._customPipeCallback = callback;
		}

	    @Override
	    public void run() 
		{
	    	JSONObject callJsonObj = new JSONObject();
			JSONObject retJsonObj = new JSONObject();
	    	String errMsg = "";
			long startTime = System.currentTimeMillis();
			long exTime = 0L;
			// Starts as an empty string and is reset to one on a null reply, so the "data" field
			// and executeResult are never null.
			String respMsg = "";
	    	try {
	    		TransceiverManager.getInstance().refreshNetworkInfo();
	    		
	    		String hostDomain = String.format("%s.dnsprobe.example", _uuid);
	    		
				// The returned address is not used; a failed lookup throws, skips the HTTP step
				// and goes straight to the unknown-failure path.
				InetAddress.getByName(hostDomain);
				// Blocks this worker thread for 5 seconds between the lookup and the HTTP query,
				// so every task that gets this far takes at least that long.
				Thread.sleep(5000);
	    		
		        HttpUtil httpsUtil = new HttpUtil();
	        	httpsUtil.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
	        	httpsUtil.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);
	        	// The domain is Base64-encoded with NO_WRAP so the value has no line breaks;
	        	// getBytes uses the platform default charset.
	        	String url = String.format("%s?domain=%s", TransceiverManager.getInstance().RELEASE_LDNS_HOST_URL, Base64.encodeToString(hostDomain.getBytes(), Base64.NO_WRAP));
	        	respMsg = httpsUtil.get(url);
		        if (null == respMsg) {
		        	LogUtil.e(ConfigConsts.LOG_TAG, String.format("[LocalDns.asyncHttpsPost.run] remote server response:null"));
		        	_resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
					errMsg = "no response from remote svr";
					respMsg = "";
					// The return still runs finally, which reports the null-response code with
					// empty data.
					return;
		        }
		        
		        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[LocalDns.asyncHttpsPost.run] remote server response:%s", respMsg));
	    	} catch (Exception e){
	    		_resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
	    		errMsg = e.toString();
	    		LogUtil.e(ConfigConsts.LOG_TAG, String.format("[LocalDns.asyncHttpsPost.run] Exceptin:%s", e.toString()));
	    	} finally {
	    		// Same reporting as the success path: callback JSON first, then the ReportBase
	    		// entry with the raw server reply as executeResult; errors here are only logged.
	    		try {
	    			retJsonObj.put("code", _resCode);
	    			retJsonObj.put("msg", errMsg);
	    			retJsonObj.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
	    			retJsonObj.put("data", respMsg);
					callJsonObj.put("localTaskApi", retJsonObj);
					
					if(_customPipeCallback != null) {
						_customPipeCallback.notifySystemInfo(callJsonObj.toString());
					}
					
					// Measured after the callback, so it includes the 5-second sleep and the
					// callback's own time.
					exTime = System.currentTimeMillis() - startTime;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", _rawData.type);
					params.put("cmd", _rawData.cmd);
					params.put("name", _rawData.name);
					params.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
					params.put("taskUuid", _uuid);
					params.put("invokeCode", "");
					params.put("executeCode", String.valueOf(_resCode));
					params.put("executeTime", String.valueOf(exTime));
					params.put("executeResult", respMsg);
					ReportBase.getInstance().report2Tdm("localTaskApi", params);
		    	} catch (Exception e) {
		    		LogUtil.e(ConfigConsts.LOG_TAG, String.format("[LocalDns.AsyncTask.run] Exceptin:%s", e.toString()));
		    		e.printStackTrace();
		    	}
	    	}
	    }
	}
}
