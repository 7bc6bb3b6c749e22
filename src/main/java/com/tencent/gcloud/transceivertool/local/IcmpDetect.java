/*
 * Runs an ICMP ping probe as a local task and reports its round-trip statistics. exceuteLocalTask
 * first calls checkParam, which validates the request map and stores host, count, size, timeout
 * and interval in this object's fields. Only then does it start an AsyncTask thread, which reads
 * those same fields when it runs. Because the fields live on the IcmpDetect instance, a later
 * checkParam call on the same instance can change what a still-running task uses. Results go back
 * through the callback as JSON and are also sent through ReportBase.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.VmpCallback;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.cpp.NativeManager;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class IcmpDetect implements ILocalTask {
	/**
	 * Defaults apply until checkParam overwrites them; timeout and interval keep their current
	 * value when the request gives none or an out-of-range one.
	 */
	String host = "";
	int count	= 3;
	int size	= 32;
	int timeout	= 1000;
	int interval = 10;
	
	@Override
	public int exceuteLocalTask(CCLocalTaskParam data,String uuid, VmpCallback callback) 
	{
		// A non-success code is returned directly and no thread is started; on success the result
		// arrives later, and only through the callback.
		int rtn = checkParam(data.param);
		if (rtn != ErrorCode.SUCCESS.getKey()) {
			return rtn;
		}
		AsyncTask asyncTask = new AsyncTask(data,uuid, callback);
        new Thread(asyncTask).start();
		return ErrorCode.SUCCESS.getKey();
	}

	@Override
	public int checkParam(HashMap<String, String> param) {
		if (null == TransceiverManager.getInstance().getAppContext()) {
			LogUtil.e(ConfigConsts.LOG_TAG, "[IcmpDetect.checkParam]please init first");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}
		
		// Hosts shorter than four characters are rejected, so "a.b" fails while "a.bc" passes.
		if (param.get("host") == null || param.get("host").length() < 4) {
			LogUtil.e(ConfigConsts.LOG_TAG, "[IcmpDetect.checkParam]invalid host");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		} else {
			host = param.get("host");
		}
		
		try {
			// A missing key gives Integer.valueOf(null), which throws NumberFormatException and
			// lands in the catch, so count and size are required; count must be 1 to 200.
			int tmpCount = Integer.valueOf(param.get("count"));
			if (tmpCount > 200 || tmpCount < 1) {
				LogUtil.e(ConfigConsts.LOG_TAG, "[IcmpDetect.checkParam]invalid count");
				return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}
			count = tmpCount;
		} catch (Exception e){
			LogUtil.e(ConfigConsts.LOG_TAG, "[IcmpDetect.checkParam]invalid count");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}
		
		try {
			int tmpSize = Integer.valueOf(param.get("size"));
			// Accepted payload sizes are 16 to 1472 bytes inclusive.
			if (tmpSize > 1472 || tmpSize < 16) {
				LogUtil.e(ConfigConsts.LOG_TAG, "[IcmpDetect.checkParam]invalid size");
				return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
			}
			size = tmpSize;
		} catch (Exception e){
			LogUtil.e(ConfigConsts.LOG_TAG, "[IcmpDetect.checkParam]invalid size");
			return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
		}
		
		try {
			int tmpTimeout = Integer.valueOf(param.get("timeout"));
			// Unlike count and size, timeout is optional: only values 2 to 999 replace the field,
			// and anything else, including a missing or non-numeric value, keeps the existing one,
			// e.g. 5000 leaves 1000.
			if (tmpTimeout < 1000 && tmpTimeout > 1) {
				timeout = tmpTimeout;
			}
		} catch (Exception e) {
	       e.printStackTrace();
	    }  
		
		try {
			int tmpInterval = Integer.valueOf(param.get("interval"));
			// Same optional rule: values 2 to 1499 are taken, and others keep the current
			// interval.
			if (tmpInterval < 1500 && tmpInterval > 1) {
				interval = tmpInterval;
			}
		} catch (Exception e) {
	       e.printStackTrace();
	    }
		
		return ErrorCode.SUCCESS.getKey();
	}
	
	private class AsyncTask implements Runnable 
	{
		private CCLocalTaskParam _rawData 	= null;
		/**
		 * Stays SUCCESS unless the null-response or exception path overwrites it; the finally
		 * block reports whatever value it holds.
		 */
		private int _resCode = ErrorCode.SUCCESS.getKey();
		private VmpCallback _customCallback;
		private String _uuid;
		
		AsyncTask(CCLocalTaskParam data,String uuid, VmpCallback callback) {
			this._rawData	= data;
			this._uuid		= uuid;
			this._customCallback 	= callback;
		}

	    @Override
	    public void run() 
		{
			long startTime			= System.currentTimeMillis();
			JSONObject callJsonObj	= new JSONObject();
			JSONObject retJsonObj	= new JSONObject();
			JSONObject dataJsonObj	= new JSONObject();
			
	    	String errMsg = "";
	    	try {
	    		TransceiverManager.getInstance().refreshNetworkInfo();
		        // The payload is size zero bytes; the host is resolved first so the native ping
		        // receives an address string, and a failed lookup throws into the unknown-failure
		        // path.
		        byte[] payload = new byte[size];
				InetAddress target = InetAddress.getByName(host);
	    		String respMsg = NativeManager.getInstance().ping(target.getHostAddress(), payload, count, interval, timeout);
		        if (null == respMsg) {
		        	LogUtil.e(ConfigConsts.LOG_TAG, String.format("[IcmpDetect.AsyncTask.run] detect failed response:null"));
		        	_resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
	    			
	    			errMsg = "detect failed response:null";
	    			// Returning still runs the finally block, so the callback and report are sent
	    			// with the error code and an empty data object.
	    			return;
		        }
		        
		        // The reply is a semicolon-separated list of RTT values. Empty entries are
		        // skipped, and each parsed entry counts as a received packet. The first parsed value
		        // always sets min, so a 0 ms reply stays the minimum. A non-numeric entry
		        // throws and ends in the unknown-failure path.
		        float min = 0, max = 0, total = 0, avg = 0;
		        int rsp = 0;
		        String[] rttArray= respMsg.split(";");
		        for (String s : rttArray) {
		        	if (s.length()<1) {
		        		continue;
		        	}
					float rtt = Float.parseFloat(s);
					rsp += 1;
					if (min > rtt || rsp == 1) {
						min = rtt;
					}
					if (max < rtt) {
						max = rtt;
					}
					total += rtt;
		        }
		        
		        if (rsp != 0) {
		        	avg = total/rsp;
		        }
		        
		        int losspkg = 0;
		        if (count != 0) {
		        	// Integer percentage, truncated: count 3 with 2 replies gives (3-2)*100/3 =
		        	// 33.
		        	losspkg = (count - rsp)*100/count;
		        }
		        
		        dataJsonObj.put("ip", target.getHostAddress());
		        dataJsonObj.put("raw_info", respMsg);
		        dataJsonObj.put("min_rtt", String.valueOf(min));
		        dataJsonObj.put("max_rtt", String.valueOf(max));
		        dataJsonObj.put("avg_rtt", String.valueOf(avg));
		        dataJsonObj.put("pkg_loss_rate", String.valueOf(losspkg));
		        dataJsonObj.put("send_pkg", String.valueOf(count));
		        dataJsonObj.put("rece_pkg", String.valueOf(rsp));
		        
		        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[IcmpDetect.AsyncTask.run] remote server response:%s", respMsg));
		        
	    	} catch (Exception e){
	    		_resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
	    		errMsg = e.toString();
	    		LogUtil.e(ConfigConsts.LOG_TAG, String.format("[IcmpDetect.AsyncTask.run] Exceptin:%s\n", e.toString()));
	    	} finally {
	    		// Builds {"localTaskApi":{code,msg,param,data}} for the callback, then sends the
	    		// same outcome plus elapsed milliseconds to ReportBase; this runs on success, null
	    		// response and exception alike, and its own failures are only logged.
	    		try {
	    			retJsonObj.put("code", _resCode);
	    			retJsonObj.put("msg", errMsg);
	    			retJsonObj.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
	    			retJsonObj.put("data", dataJsonObj);
					callJsonObj.put("localTaskApi", retJsonObj);
					
					if(_customCallback != null) {
						_customCallback.notifySystemInfo(callJsonObj.toString());
					}
					
					// Elapsed time includes resolution, the ping and the callback, since it is
					// taken after notifySystemInfo returns.
					long exTime = System.currentTimeMillis() - startTime;
					// 测速上报
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", _rawData.type);
					params.put("cmd", _rawData.cmd);
					params.put("name", _rawData.name);
					params.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
					params.put("taskUuid", _uuid);
					params.put("invokeCode", "");
					params.put("executeCode", String.valueOf(_resCode));
					params.put("executeTime", String.valueOf(exTime));
					params.put("executeResult", dataJsonObj.toString());
					ReportBase.getInstance().report2Tdm("localTaskApi", params);
					
		    	} catch (Exception e) {
		    		LogUtil.e(ConfigConsts.LOG_TAG, String.format("[IcmpDetect.AsyncTask.run] Exceptin:%s", e.toString()));
		    		e.printStackTrace();
		    	}
	    	}
	    }
	}
}
