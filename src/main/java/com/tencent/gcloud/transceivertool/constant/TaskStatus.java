/*
 * Task life-cycle states, each carrying an int key that tasks store and compare in place of the
 * enum itself.
 */
package com.tencent.gcloud.transceivertool.constant;

/**
 * 类描述：任务状态。TODO、DOING、REDO are pending; DONE and FAIL end a task.
 */
public enum TaskStatus {
    TODO    (0),    // 待执行
    DOING   (1),    // 执行中
    REDO    (2),    // 待重试
    DONE    (3),    // 执行成功
    FAIL    (4),    // 执行失败
    ;

    private final int key;

    TaskStatus(int _key) {
        this.key = _key;
    }

    public int getKey() {
        return key;
    }
}
