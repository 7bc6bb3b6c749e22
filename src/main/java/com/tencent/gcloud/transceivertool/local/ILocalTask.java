/*
 * Contract for local tasks: checkParam validates parameters and exceuteLocalTask runs a task, each
 * returning an int status code.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.VmpCallback;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;

import java.util.HashMap;

public interface ILocalTask {
    int exceuteLocalTask(CCLocalTaskParam param, String taskUuid, VmpCallback callback);

    int checkParam(HashMap<String,String> param);
}
