/*
 * Base type of the tasks run by the worker loop. A subclass fills the public fields (status, error
 * code, run count, time, result) inside executeTask. reportResult then turns those fields,
 * together with the task's identity and params, into one flat string map and sends it under the
 * "task" event. It does this only once the task has reached an end state.
 */
package com.tencent.gcloud.transceivertool.command;

import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;

import java.util.HashMap;

/**
 * A task of the worker loop. executeTask must leave the task DONE, FAIL or REDO (retried up to
 * ConfigConsts.MAX_EXECUTE_COUNT runs); reportResult reports a task that has ended.
 */
public abstract class TNetCommandTask {
    public String cmd;
    public int id;
    public String name;
    public HashMap<String, String> params;
    public String scene;
    /**
     * Holds a TaskStatus key, not the enum, so comparisons must go through getKey().
     */
    public int status = TaskStatus.TODO.getKey();
    public int executeCount = 0;
    public int errorCode = ErrorCode.SUCCESS.getKey();
    public long executeTime = 0;
    /**
     * Starts as "" rather than null, so a task that ends without output still reports an empty
     * executeResult.
     */
    public String result = "";

    public TNetCommandTask(String cmd, int id, String name, HashMap<String, String> params, String scene) {
        this.cmd = cmd;
        this.id = id;
        this.name = name;
        this.params = params;
        this.scene = scene;
    }

    public abstract void executeTask();

    public void reportResult() {
        if (status != TaskStatus.DONE.getKey() && status != TaskStatus.FAIL.getKey()) {
            return;
        }
        // The copy keeps the task's own params untouched. params must be non-null, because the
        // HashMap copy constructor throws on null.
        HashMap<String, String> condition = new HashMap<>(params);
        // These puts come after the copy, so a param with the same key, such as "id", is
        // overwritten by the task's value.
        condition.put("cmd", cmd);
        condition.put("id", String.valueOf(id));
        condition.put("name", name);
        condition.put("scene", scene);
        condition.put("executeCode", String.valueOf(errorCode));
        condition.put("executeCount", String.valueOf(executeCount));
        condition.put("executeTime", String.valueOf(executeTime));
        condition.put("executeResult", result);
        ReportBase.getInstance().report2Tdm("task", condition);
    }
}
