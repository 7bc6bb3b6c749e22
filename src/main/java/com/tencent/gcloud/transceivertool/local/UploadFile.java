/*
 * Checks that a requested file lies inside this app's own data or external-storage directory, then
 * uploads it on a background thread. The worker first posts the task parameters, plus the file's
 * size and MD5, to a token server. It reads an auth code and a storage host from the JSON reply,
 * zips the file to a per-task path, PUTs the zip to that host and deletes it. Whatever happens,
 * one result code and message go to the callback and to ReportBase. exceuteLocalTask returns once
 * the thread starts, so its return value reflects only the parameter checks.
 */
package com.tencent.gcloud.transceivertool.local;

import android.content.Context;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.VmpCallback;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;
import com.tencent.gcloud.transceivertool.json.CustomPipeReq;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 上传文件的数据交换通道
 *
 */
public class UploadFile implements ILocalTask {

    /**
     * checkParam runs on the caller's thread, so a bad filename or a missing init returns its
     * error code and no thread is started. After success the upload outcome arrives only through
     * the callback, never through this return value.
     */
    @Override
    public int exceuteLocalTask(CCLocalTaskParam param, String taskUuid, VmpCallback callback) {

        int ret = checkParam(param.param);
        if(ret != ErrorCode.SUCCESS.getKey()){
            return ret;
        }

        // replaceAll treats "probe_server" as a regex, but it has no special characters, so it
        // matches literally. Every occurrence in the config URL becomes "v2/getfiletoken", and a
        // URL without it is used unchanged.
        String uploadCgiUrl = TransceiverManager.getInstance().RELEASE_CLOUDCONFIG_URL.replaceAll("probe_server", "v2/getfiletoken");
        asyncHttpsPost task = new asyncHttpsPost(uploadCgiUrl,param,taskUuid,callback);
        // Each call starts its own unpooled thread with its own asyncHttpsPost state and never
        // joins it, so several uploads can run at once.
        Thread thread = new Thread(task);
        thread.start();

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Succeeds only when the manager holds an app context, the filename is at least two characters
     * long and its canonical form lies strictly under the app data dir or the parent of the
     * external files dir.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {

        if(TransceiverManager.getInstance().getAppContext() == null){
            LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.checkParam]please init first" );
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        //只有本app的file和它的应用子目录才能被上传
        if(null == param.get("filename") || param.get("filename").length()<2){
            LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.checkParam]no filename" );
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //判断上报的文件是否位于本app的数据目录或外部存储目录之内
        String canonicalName = canonicalPath(param.get("filename"));
        // Canonicalizing resolves "." and ".." segments before the prefix test, so dataDir +
        // "/../x" collapses to a path outside dataDir and is rejected. Null here means
        // File.getCanonicalPath threw an IOException.
        if(null == canonicalName){
            LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.checkParam]invalid filename" );
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        Context context = TransceiverManager.getInstance().getAppContext();
        // getExternalFilesDir(null) can return null when external storage is unavailable; in that
        // case only the internal data dir is accepted.
        File exFilesDir = context.getExternalFilesDir(null);
        // The parent of the external files dir is the app's whole external directory, so files in
        // its sibling folders also pass this check, not just those under files.
        if(!isInside(canonicalName, context.getApplicationInfo().dataDir)
                && (null == exFilesDir || !isInside(canonicalName, exFilesDir.getParent())) ){
            LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.checkParam]can not upload other app data" );
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }



        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Returns null instead of throwing, so callers can treat a name that cannot be resolved as
     * invalid.
     */
    private static String canonicalPath(String fileName) {
        try {
            return new File(fileName).getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Appending File.separator before startsWith stops "/d/app1" from matching "/d/app10/x". It
     * also means the directory itself is not counted as inside. A null dir, or one that cannot be
     * resolved, yields false.
     */
    private static boolean isInside(String canonicalName, String dir) {
        String canonicalDir = null == dir ? null : canonicalPath(dir);
        return null != canonicalDir && canonicalName.startsWith(canonicalDir + File.separator);
    }


    /**
     * code starts at -1, so a config that was never parsed can't pass parseResp, which requires
     * exactly 0.
     */
    static class TaskConfig{
        int code = -1;
        String message = "";
        HashMap<String,String> data= new HashMap<String, String>();

        /**
         * Needs integer "code", string "errmsg" and object "data"; a missing or wrongly typed
         * field throws and returns false, possibly after code or message were already set.
         * getString turns numbers into text, e.g. 5 becomes "5". JSON null entries are skipped, so
         * a later get on them returns null.
         */
        boolean parseJson(JSONObject req){
            try {
                code = req.getInt("code");
                message = req.getString("errmsg");

                JSONObject datas = req.getJSONObject("data");
                Iterator<String> it = datas.keys();

                while(it.hasNext()){//遍历JSONObject
                    String key = it.next();
                    if(!datas.isNull(key)) {
                        data.put(key, datas.getString(key));
                    }
                }

                return true;
            } catch (JSONException e2) {
                LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.TaskConfig.parseJson]" + e2.toString() );
                return false;
            }
        }
    }

    /**
     * _cosAccessCode and _cosUrl are written only by parseResp and read only by the PUT step, so a
     * successful parseResp must come first. _resCode starts as SUCCESS and stays so unless some
     * step overwrites it.
     */
    private static class asyncHttpsPost implements Runnable{
        private CCLocalTaskParam _rawData = null;
        private String _urlPath;//请求的 URL 字符串地址
        private int _resCode = ErrorCode.SUCCESS.getKey();

        private String _cosAccessCode;
        private String _cosUrl;
        private String _uuid;
        private VmpCallback _customPipeCallback;

        asyncHttpsPost(String urlPath,CCLocalTaskParam rawData,String uuid,VmpCallback callback) {
            _urlPath = urlPath;
            _rawData = rawData;
            _uuid = uuid;
            _customPipeCallback = callback;
        }

        /**
         * A failing step sets _resCode and resMsg and returns early. The finally block still runs,
         * so the callback and the report each fire exactly once per run, even after an exception.
         */
        @Override
        public void run() {

            JSONObject reportLocalTaskApi = new JSONObject();
            JSONObject localTaskApiData = new JSONObject();
            long startExecuteTime = System.currentTimeMillis();
            String fileName;
            fileName = _rawData.param.get("filename");
            String resMsg = "";
            try {
                //step1 获取腾讯PaaS平台存储的Token

                //1.1 检查文件是否存在
                if(false == FileUtil.checkFileExsits(fileName)){
                    LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.asyncHttpsPost.run]src file is not existed" );
                    _resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    resMsg = "src file is not existed";
                    return;
                }

                //1.2 从cgi server获取文件的 token信息
                //填充uploadFile的参数到param
                HashMap<String, String> param = new HashMap<>(_rawData.param);
                // param is a copy, so adding filesize and md5 leaves _rawData.param untouched. The
                // final report therefore echoes the caller's original parameters.
                long fileSize = FileUtil.getFileSize(fileName);
                param.put("filesize",String.valueOf(fileSize));
                // The digest is taken over the whole byte array that file2ByteArray returns for
                // the file.
                String fileMd5 = CosSigUtil.md5(FileUtil.file2ByteArray(fileName));
                param.put("md5",fileMd5);

                //1.3 声明一个新的CustomPipeReq
                TransceiverManager.getInstance().refreshNetworkInfo();
                CustomPipeReq customPipReq = new CustomPipeReq(param);
                String postData = customPipReq.generatePostParam();
                // A null post body means CustomPipeReq could not build the request; the server is
                // then never contacted.
                if(null == postData){
                    LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.asyncHttpsPost.run]generate requestData failed" );
                    _resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    resMsg = "generate requestData failed";
                    return;
                }
                LogUtil.i(ConfigConsts.LOG_TAG,String.format("[UploadFile.asyncHttpsPost.run]request remote server Data:%s",postData) );

                //1.4 上报token信息给cgi server,cgi server回复提供的AuthCode和cos存储Url
                HttpUtil httpsTask = new HttpUtil();
                // The token request uses MAX_HTTPSTIME to connect and MAX_HTTPTIME to read, while
                // the later upload uses MAX_HTTPSTIME for both.
                httpsTask.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
                httpsTask.setmReadTimeout(ConfigConsts.MAX_HTTPTIME);
                String responseMsg = httpsTask.post(_urlPath, postData);
                if (null == responseMsg) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UploadFile.asyncHttpsPost.run] remote server response:null"));
                    _resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    resMsg = "no response from remote svr";
                    return;
                } else {
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[UploadFile.asyncHttpsPost.run] remote server response:%s", responseMsg));
                }


                //1.5 解析从webSvr后端返回的数据,取出需要的cos的信息
                boolean isParseOk = parseResp(responseMsg);

                // parseResp fails on non-JSON, missing fields, a nonzero code, or an authCodes or
                // cosHost value shorter than two characters.
                if (!isParseOk) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UploadFile.asyncHttpsPost.run] remote server invalid response"));
                    _resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    resMsg = "invalid response";
                    return;
                }

                //step2 压缩文件
                //2.1 创建本地文件夹
                String uploadFilePath = String.format("%s/%s",TransceiverManager.getInstance().getExFileDir(),"ENQSDK/upload");
                boolean bRet = FileUtil.createDirs(uploadFilePath);
                if(false == bRet){
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UploadFile.asyncHttpsPost.run] create dir failed"));
                    _resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    resMsg = "create dir failed";
                    return;
                }

                // The zip is named by task uuid, e.g. "ab12" gives ".../uploadFile_ab12.zip". An
                // existing file is not overwritten; the run fails with ERROR_SYSTEM_IO instead, so
                // reusing a uuid while its zip remains fails.
                String zipFilePath = String.format("%s/uploadFile_%s.zip",uploadFilePath,_uuid );
                //2.2 判断文件是否存在
                if(true == FileUtil.checkFileExsits(zipFilePath)){
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UploadFile.asyncHttpsPost.run] zipfile has been existed"));
                    _resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    resMsg = "zipfile has been existed";
                    return;
                }
                //2.3 压缩文件
                bRet = FileUtil.compress(fileName,zipFilePath);
                if (false == bRet){
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[UploadFile.asyncHttpsPost.run] compress file failed"));
                    _resCode = ErrorCode.ERROR_SYSTEM_COMPRESS.getKey();
                    resMsg = "compress file failed";
                    return;
                }

                //step3 上传文件到cos服务器
                HttpUtil cosRequestData = new HttpUtil();
                cosRequestData.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);
                cosRequestData.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
                // The zip is deleted before the status is checked, whatever the upload result. A
                // status of 0 is treated as no response and 200 as success; any other value, e.g.
                // 500, maps to ERROR_AUTH_COS.
                int cosresponse = cosRequestData.putFile(_cosUrl,_cosAccessCode,zipFilePath);

                //3.1 删除已经上传的压缩文件
                FileUtil.deleteFile(zipFilePath);

                //3.2 判断cos服务器上传的结果，如果文件上传失败，返回错误
                if( 0 == cosresponse){
                    LogUtil.d(ConfigConsts.LOG_TAG,"[UploadFile.asyncHttpsPost.run]cosServer resp is null" );
                    _resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    resMsg = "cosServer resp is null";
                }else if( 200 == cosresponse){
                    LogUtil.d(ConfigConsts.LOG_TAG,"[UploadFile.asyncHttpsPost.run]uplod file to cos, ok" );
                }else{
                    LogUtil.e(ConfigConsts.LOG_TAG,"[UploadFile.asyncHttpsPost.run]cosServer response: auth fail"  );
                    _resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                    resMsg = "cosServer response: auth fail";
                }
            } catch (Exception e2) {
                // Catches any exception from the steps above, including I/O and runtime errors,
                // and uses its toString as the message.
                _resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e2.toString();
                LogUtil.e(ConfigConsts.LOG_TAG,String.format("[UploadFile.asyncHttpsPost.run] Exceptin:%s",e2.toString())  );


            }finally {
                try {
                    // Callback payload shape:
                    // {"localTaskApi":{"code":_resCode,"msg":resMsg,"param":<task
                    // json>,"data":""}}.
                    localTaskApiData.put("code",_resCode);
                    localTaskApiData.put("msg",resMsg);
                    localTaskApiData.put("param",CCLocalTaskParam.generateJsonStr(_rawData));
                    localTaskApiData.put("data","");
                    reportLocalTaskApi.put("localTaskApi",localTaskApiData);

                    //step4 执行结果通知给游戏
                    if (null != _customPipeCallback) {
                        _customPipeCallback.notifySystemInfo(reportLocalTaskApi.toString());
                    }

                    //step5 执行结果上报给backend
                    //5.1上报接入云通信SDK数据上报字段
                    long endExecuteTime = System.currentTimeMillis();
                    // Elapsed milliseconds cover the whole run, including hashing, compression and
                    // both network calls, or just the time until the first failure.
                    long thisExecuteTime = endExecuteTime - startExecuteTime;
                    HashMap<String,String> extendValue = new HashMap<String,String>();
                    extendValue.put("type",_rawData.type);
                    extendValue.put("cmd",_rawData.cmd);
                    extendValue.put("name",_rawData.name);
                    extendValue.put("param",CCLocalTaskParam.generateJsonStr(_rawData));
                    extendValue.put("taskUuid",_uuid);
                    extendValue.put("invokeCode","");
                    extendValue.put("executeCode",String.valueOf(_resCode));
                    extendValue.put("executeTime",String.valueOf(thisExecuteTime));
                    extendValue.put("executeResult","");
                    // The upload outcome travels only in executeCode as a string; invokeCode and
                    // executeResult are always empty here.
                    ReportBase.getInstance().report2Tdm("localTaskApi", extendValue);
                } catch (Exception e2) {
                    LogUtil.e(ConfigConsts.LOG_TAG,String.format("[UploadFile.AsyncTask.run] Exceptin:%s",e2.toString() ) );
                    e2.printStackTrace();
                }

            }

        }

        //判断返回结果是否符合预期
        private boolean parseResp( String responseMsg){

            if (null == responseMsg) {
                return false;
            }

            try {
                TaskConfig config = new TaskConfig();

                if (!config.parseJson(new JSONObject(responseMsg))){
                    return false;
                }

                // Any code other than exactly 0 is a rejection, even when data carries usable
                // values.
                if(config.code != 0){
                    return false;
                }

                // Both values come from the reply's data object under "authCodes" and "cosHost".
                // Each must be at least two characters long or parsing fails.
                _cosAccessCode = config.data.get("authCodes");
                _cosUrl = config.data.get("cosHost");

                //判断授权码是否正常
                if(null == _cosAccessCode || _cosAccessCode.length()<2){
                    return false;
                }

                //判断cosURL是否正确
                if(null == _cosUrl || _cosUrl.length()<2){
                    return false;
                }

                _cosUrl = String.format("https://%s",_cosUrl);

            } catch (JSONException e2) {
                e2.printStackTrace();
                return false;
            }
            return true;
        }
    }

}
