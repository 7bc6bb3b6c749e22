/*
 * Checks a local task's parameters, then posts a request built from them to an HTTPS endpoint on a
 * background thread and returns at once. exceuteLocalTask calls checkParam first and starts the
 * worker only when it returns success. Whatever happens, the worker then sends a JSON result to
 * the optional callback and reports the outcome with its run time. The return value reflects only
 * validation, not the HTTP outcome, which arrives later through the callback.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.VmpCallback;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;
import com.tencent.gcloud.transceivertool.json.CustomPipeReq;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask {
    @Override
    public int exceuteLocalTask(CCLocalTaskParam param, String taskUuid, VmpCallback customPipeCallback){
        // The do/while(false) only scopes ret; a failing checkParam code is returned to the caller
        // unchanged.
        do {
            int ret = checkParam(param.param);
            if (ret != ErrorCode.SUCCESS.getKey())
                return ret;
        } while (false);

        String urlPath = TransceiverManager.getInstance().RELEASE_CLOUDCONFIG_URL;
        // The endpoint comes from the configured URL with every "probe_server" replaced by
        // "custompipe"; replaceAll takes a regex, but this pattern has no special characters.
        urlPath =urlPath.replaceAll("probe_server","custompipe");
        asyncHttpsPost asyncTask=new asyncHttpsPost(urlPath, param, taskUuid,customPipeCallback);
        // Each call starts its own thread and keeps no handle, so callers cannot wait for it or
        // cancel it.
        Thread t = new Thread(asyncTask);
        t.start();

        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String,String> param){

        // A missing application context is reported as an init error before any parameter is
        // looked at.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CustomPipe.checkParam]please init first");

            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        //检查cmdId
        if ( param.get("cmdId")==null || param.get("cmdId").length()<2 ) {
            // cmdId must be present and at least two characters long: "7" fails, "10" passes.
            LogUtil.e(ConfigConsts.LOG_TAG, "[CustomPipe.checkParam]no cmdId");
            return  ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds everything one request needs; the fields are set once in the constructor and read only
     * by run.
     */
    private static class asyncHttpsPost implements Runnable{
        private String _urlPath;
        private CCLocalTaskParam _rawData;
        private String _uuid;
        private VmpCallback _customPipeCallback;

        asyncHttpsPost(String urlPath,CCLocalTaskParam rawData,String uuid,VmpCallback customPipeCallback){
            this._urlPath=urlPath;
            this._rawData=rawData;
            this._uuid=uuid;
            this._customPipeCallback=customPipeCallback;
        }

        public void run()
        {
            JSONObject notifyMsg = new JSONObject();
            JSONObject localTaskApi = new JSONObject();

            String errMsg = "";
            String responseData = null;
            // code starts as success and is overwritten by the first failing step; errMsg and
            // responseData likewise carry the outcome into finally.
            int code = ErrorCode.SUCCESS.getKey();
            long localTaskBegTime = System.currentTimeMillis();
            long localTaskExeTime = 0;
            String invokeCode = "";

            try {
                // Each break leaves at the first failure, skipping the later steps but still
                // reaching finally.
                do {
                    //网络信息前置刷新
                    TransceiverManager.getInstance().refreshNetworkInfo();

                    //1、生成request JSON串
                    String requestData = new CustomPipeReq(_rawData.param).generatePostParam();
                    if (requestData == null) {
                        code = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                        errMsg = "generate requestData failed";
                        LogUtil.e(ConfigConsts.LOG_TAG, "[CustomPipe.asyncHttpsPost.run]generate requestData failed");
                        break;
                    }

                    //2、发送https请求到远程服务器
                    HttpUtil httpUtil = new HttpUtil();
                    httpUtil.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
                    httpUtil.setmReadTimeout(ConfigConsts.MAX_HTTPTIME);
                    responseData = httpUtil.post(_urlPath, requestData);
                    // A null result from post, which uses the connect and read timeouts set above,
                    // is treated as no response.
                    if (responseData == null) {
                        code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        errMsg = "no response from remote svr";
                        LogUtil.i(ConfigConsts.LOG_TAG, "[CustomPipe.asyncHttpsPost.run] response:null");
                        break;
                    }

                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[CustomPipe.asyncHttpsPost.run] response:%s", responseData));
                } while (false);//end do{}while(false)
            } catch (Exception e) {
                // Any exception from the refresh, the request building or the post becomes
                // ERROR_TASK_FAIL_UNKNOWN, with its text as msg.
                errMsg = e.toString();
                code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("[CustomPipe.asyncHttpsPost.run] Exceptin:%s", e.toString()));
            } finally {
                // finally runs on every path, so the callback and the report happen even after a
                // failure; this inner try stops JSON or report errors from escaping the thread.
                try {
                    //3.0、回调通知任务执行结果
                    localTaskApi.put("code", code);
                    localTaskApi.put("msg", errMsg);
                    localTaskApi.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
                    // org.json drops a key put with a null value, so "data" is absent when there
                    // is no response.
                    localTaskApi.put("data", responseData);

                    notifyMsg.put("localTaskApi", localTaskApi);
                    if (_customPipeCallback != null) {
                        _customPipeCallback.notifySystemInfo(notifyMsg.toString());
                    }

                    //3.1、上报TDM
                    localTaskExeTime = System.currentTimeMillis() - localTaskBegTime;
                    // The time runs from the start of run to here, callback included: start 1000
                    // ms, now 1350 ms gives "350".
                    HashMap<String, String> tdmParam = new HashMap<String, String>();
                    tdmParam.put("type", _rawData.type);
                    tdmParam.put("cmd", _rawData.cmd);
                    tdmParam.put("name", _rawData.name);
                    tdmParam.put("param", CCLocalTaskParam.generateJsonStr(_rawData));
                    tdmParam.put("taskUuid", _uuid);
                    tdmParam.put("invokeCode", invokeCode);
                    tdmParam.put("executeCode", String.valueOf(code));
                    tdmParam.put("executeTime", String.valueOf(localTaskExeTime));
                    // A null response is reported as an empty string here.
                    tdmParam.put("executeResult", responseData == null ? "" : responseData);

                    ReportBase.getInstance().report2Tdm("localTaskApi", tdmParam);
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[CustomPipe.AsyncTask.run] Exceptin:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }

}
