/*
 * Runs a UDP reachability probe as an asynchronous local task. exceuteLocalTask first calls
 * checkParam, which validates the parameter map and writes host, port, count, timeout and content
 * into this object's fields. It then starts a thread running AsyncTask, which reads those same
 * fields, resolves the host, sends the packets through NetUtil.sendUDPClient and summarizes the
 * round-trip times. Whatever the outcome, the finally block builds a JSON result for the optional
 * callback and reports a "localTaskApi" log entry. checkParam must succeed before the worker reads
 * the fields, because the worker has no copy of its own.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.VmpCallback;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask {
    String host;        //ip地址或域名
    int port = 80;      //端口号
    int count = 3;      //packet数量
    int timeout = 200;  //单个packet超时时间
    String content = "123";     //填充内容

    /**
     * Returns the validation error directly. SUCCESS only means the worker thread was started; the
     * probe's real outcome reaches the caller through the callback.
     */
    public int exceuteLocalTask(CCLocalTaskParam rawData, String uuid, VmpCallback callback) {
        //1.先校验参数
        int retCode = checkParam(rawData.param);
        if (retCode != ErrorCode.SUCCESS.getKey()){
            return retCode;
        }

        //2.新开线程运行
        Runnable runnable = new AsyncTask(rawData, uuid, callback);
        Thread thead = new Thread(runnable);
        thead.start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Checks run in order and return at the first failure. Each field is written as soon as its
     * own check passes, so a failure on port, for example, leaves the new host already stored.
     */
    public int checkParam(HashMap<String, String> param) {
        //判断Transceiver是否已经初始化
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        //检验域名
        if (param.get("host") == null ||
                param.get("host").length() < 4) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Only a non-null host of four or more characters gets here. It is not resolved yet, so an
        // unknown name fails later in AsyncTask, not here.
        host = param.get("host");

        //检验端口
        try {
            // Integer.valueOf throws on a missing or non-numeric value, and that throw is caught
            // below and rejected; only values 1 to 65535 are kept.
            int p = Integer.valueOf(param.get("port"));
            if (p > 65535 || p < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            port = p;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //检验count
        try {
            // Same pattern as port: missing, non-numeric or outside 1 to 200 is rejected.
            int c = Integer.valueOf(param.get("count"));
            if (c > 200 || c < 1) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else {
                count = c;
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //检验超时时间，超出范围时保留默认值
        try {
            // Only values from 2 to 1499 are stored. Anything else, including a missing or
            // unparsable value, keeps the current field value (200 unless an earlier call changed
            // it) and does not fail the task.
            int t = Integer.valueOf(param.get("timeout"));
            if (t >= 1500 || t <= 1) {
            } else {
                timeout = t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //检验发包内容
        if(param.get("content") == null ||
                param.get("content").length() < 2 || param.get("content").length() > 60000) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[UdpDetect.checkParam]invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            // Reached only for content of 2 to 60000 characters.
            content = param.get("content");
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Non-static inner class, so run() reads the enclosing object's host, port, count, timeout and
     * content as they are when it runs.
     */
    private class AsyncTask implements Runnable {

        private CCLocalTaskParam _rawData = null;
        private String _uuid;
        /**
         * Stays SUCCESS unless the response is null or an exception is caught.
         */
        private int _resCode = ErrorCode.SUCCESS.getKey();
        private VmpCallback _customCallback;

        AsyncTask(CCLocalTaskParam rawData, String uuid, VmpCallback callback) {
            _rawData = rawData;
            _uuid = uuid;
            _customCallback = callback;
        }

        public void run() {
            JSONObject resultObj = new JSONObject();
            JSONObject hostObj = new JSONObject();
            JSONObject udpObj = new JSONObject();
            String msg = "";
            long startTime = System.currentTimeMillis();

            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // Accepts a literal IP or a name; a lookup failure throws, lands in the catch and
                // yields ERROR_TASK_FAIL_UNKNOWN with an empty data object.
                InetAddress ipObj = InetAddress.getByName(host);

                ArrayList<String> response = NetUtil.sendUDPClient(
                        ipObj.getHostAddress(),
                        String.valueOf(port),
                        count,
                        content,
                        timeout);
                // With no response list, hostObj stays empty and only code and msg carry the
                // outcome.
                if (response == null) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UdpDetect.AsyncTask.run] remote server response:null"));
                    _resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    //结果在finally中统一上报
                    msg = "no response from remote svr";
                } else {
                    String rawInfo = "";
                //计算平均值
                float delay;
                float totalDelay = 0;
                float minDelay = 0;
                float maxDelay = 0;
                int receCount = 0;
                for (String rtt : response) {
                    // Empty entries and "0" count as lost packets; any other entry is parsed as a
                    // float, and one that does not parse throws into the catch below.
                    if (rtt.length() >= 1 && rtt.compareToIgnoreCase("0") != 0) {
                        delay = Float.parseFloat(rtt);

                        receCount++;
                        // Zero marks min as unset, so the first received delay always becomes the
                        // minimum.
                        if (minDelay > delay || minDelay == 0) {
                            minDelay = delay;
                        }
                        if (maxDelay < delay) {
                            maxDelay = delay;
                        }
                        totalDelay += delay;
                    }
                }
                // Example: count 3 and response "12.5","0","15.5" give receCount 2, min 12.5, max
                // 15.5 and avg 28/2 = 14.0. failRate is (3-2)*100/3, which integer division makes
                // 33.
                int failRate = 0;
                float avg = 0f;
                if (receCount != 0) {
                    avg = totalDelay / (float) receCount;
                }
                if (count != 0) {
                    failRate = (count - receCount) * 100 / count;
                }

                    // Keeps every entry, lost ones included, each followed by ';', e.g.
                    // "12.5;0;15.5;".
                    for (String s:response) {
                        rawInfo += String.format("%s;", s);
                    }

                    //封装返回结构
                    hostObj.put("ip", ipObj.getHostAddress());
                    hostObj.put("raw_info", rawInfo);
                    hostObj.put("min_rtt", String.valueOf(minDelay));
                    hostObj.put("max_rtt", String.valueOf(maxDelay));
                    hostObj.put("avg_rtt", String.valueOf(avg));
                    hostObj.put("pkg_loss_rate", String.valueOf(failRate));
                    hostObj.put("send_pkg", String.valueOf(count));
                    hostObj.put("rece_pkg", String.valueOf(receCount));


                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[UdpDetect.AsyncTask.run] remote server response:%s", response));
                }
            } catch (Exception e) {
                 _resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UdpDetect.AsyncTask.run] Exceptin:%s", e.toString()));
            } finally {
                try {
                    // Runs on success, on a null response and on exceptions alike.
                    udpObj.put("code", _resCode);
                    udpObj.put("msg", msg);
                    // Echoes the task's input so the callback can match the result to its request.
                    udpObj.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
                    udpObj.put("data", hostObj);
                    // The whole result is nested under "localTaskApi" before it is handed to the
                    // callback.
                    resultObj.put("localTaskApi", udpObj);
                    if(_customCallback != null)
                        _customCallback.notifySystemInfo(resultObj.toString());

                    // Measured from the start of run(), so it includes DNS, sending and the
                    // callback just made.
                    long spendTime = (System.currentTimeMillis() - startTime);
                    //上报自定义日志
                    HashMap<String, String> ccLogMap = new HashMap<String, String>();
                    ccLogMap.put("type", _rawData.type);
                    ccLogMap.put("cmd", _rawData.cmd);
                    ccLogMap.put("name", _rawData.name);
                    ccLogMap.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
                    ccLogMap.put("taskUuid", _uuid);
                    ccLogMap.put("invokeCode", "");
                    ccLogMap.put("executeCode", String.valueOf(_resCode));//executeCode:任务执行完成的状态码
                    ccLogMap.put("executeTime", String.valueOf(spendTime));//executeTime:ms单位
                    // "{}" when the probe got no response or failed before hostObj was filled.
                    ccLogMap.put("executeResult", hostObj.toString());
                    ReportBase.getInstance().report2Tdm("localTaskApi", ccLogMap);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UdpDetect.AsyncTask.run] Exceptin:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
