/*
 * Runs the SDK's own start-up query. The task refreshes network info, builds a request body for
 * its scene, posts it to the probe server, and stores the answer on the TransceiverManager
 * singleton, where other code reads it. Status, error code, run count and duration go into the
 * inherited TNetCommandTask fields, so the worker loop can retry or report the task.
 */
package com.tencent.gcloud.transceivertool.command;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.json.CCTaskReq;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.util.HashMap;

/**
 * Tasks that the SDK queues by itself.
 */
public class AutoTask {

    /**
     * Queries the probe server (RELEASE_CLOUDCONFIG_URL) with the CCTaskReq of its scene and keeps
     * the answer in TransceiverManager.cloudConfigResp.
     */
    public static class AutoInitTask extends TNetCommandTask {

        public AutoInitTask(String cmd, int id, String name, HashMap<String, String> params, String scene) {
            super(cmd, id, name, params, scene);
        }

        @Override
        public void executeTask() {
            // DOING marks the run as in progress. executeCount counts every run, including failed
            // ones, and it decides between REDO and FAIL at the end.
            status = TaskStatus.DOING.getKey();
            executeCount++;
            long begin = System.currentTimeMillis();
            TransceiverManager manager = TransceiverManager.getInstance();
            // Network info is refreshed before the request is built, presumably so the CCTaskReq
            // body carries the current access state.
            manager.refreshNetworkInfo();
            String req = new CCTaskReq(scene).generatePostParam();
            String resp = null;
            // A URL shorter than two characters counts as missing. This path sends no request, but
            // the task still goes through the REDO/FAIL choice below with this error code.
            if (req == null || manager.RELEASE_CLOUDCONFIG_URL.length() < 2) {
                errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
            } else {
                HttpUtil http = new HttpUtil();
                http.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
                http.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);
                resp = http.post(manager.RELEASE_CLOUDCONFIG_URL, req);
                // The query time is recorded only when a request was actually sent, whether or not
                // it got an answer.
                manager.lastQueryTaskCloudTime = System.currentTimeMillis();
                errorCode = resp == null ? ErrorCode.ERROR_HTTP_RESP_NULL.getKey() : ErrorCode.SUCCESS.getKey();
            }
            // The measured time covers the network refresh and request building as well as the
            // HTTP round trip.
            executeTime = System.currentTimeMillis() - begin;
            if (resp != null) {
                manager.cloudConfigResp = resp;
                result = resp;
                status = TaskStatus.DONE.getKey();
            } else {
                // A null answer is retried until the limit is reached. With a limit of 3, runs 1
                // and 2 leave REDO and run 3 leaves FAIL.
                status = executeCount < ConfigConsts.MAX_EXECUTE_COUNT ? TaskStatus.REDO.getKey() : TaskStatus.FAIL.getKey();
            }
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[AutoInitTask.executeTask]code=%d status=%d resp=%s", errorCode, status, resp));
        }
    }
}
