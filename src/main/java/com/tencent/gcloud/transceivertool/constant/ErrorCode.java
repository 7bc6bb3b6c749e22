/*
 * Enumerates the SDK's result codes, each wrapping a fixed integer that callers can read as an int
 * or as a string. Codes are grouped by hundreds: 0 is success, 1xx is invalid parameters or a
 * closed cloud switch, 2xx is HTTP failures, 3xx is permission, private-file and decryption
 * problems, 4xx is unsupported state changes, 5xx is data parsing, 6xx is native command and
 * process failures, 7xx is task limits, and 8xx is storage, file, OS-version and reporter errors.
 */
package com.tencent.gcloud.transceivertool.constant;

/**
 * 类描述：错误码
 *
 */
public enum  ErrorCode {
    SUCCESS                             (0),

    ERROR_PARAM_TASK_INVALID            (101),      // Task信息无效
    ERROR_PARAM_REQ_INVALID             (102),      // Req信息无效
    ERROR_PARAM_TASK_CLOSE              (103),      // 云控业务关闭


    ERROR_HTTP_TIMEOUT                  (201),      // 请求超时
    ERROR_HTTP_CONNECT_TIMEOUT          (202),      // 连接超时
    ERROR_HTTP_READ_TIMEOUT             (204),      // 读取超时
    ERROR_HTTP_UPLOAD_TIMEOUT           (205),      // 上传超时
    ERROR_HTTP_RESP_NULL                (206),      // 请求无返回
    ERROR_HTTP_RESP_INVALID             (207),      // 返回包存在异常

    ERROR_AUTH_CC                       (301),      // 获取CC失败
    ERROR_AUTH_COS                      (302),      // 获取COS失败
    ERROR_AUTH_EXTERNAL_STORAGE         (303),      // SD卡权限不足
    ERROR_AUTH_READ_FILE                (304),      // 文件读取权限不足
    ERROR_AUTH_WRITE_FILE               (305),      // 文件写入权限不足
    ERROR_PRIVATE_FILE                  (306),      // 隐私数据不再使用，已经删除
    ERROR_AUTH_DECRYPT                  (307),      // 解密错误

    ERROR_STATUS_UNSUPPORT              (401),      // 不支持的修改状态

    ERROR_DATA_DNS_PARSE                (501),      // DNS数据解析失败
    ERROR_DATA_INIT_PARSE               (502),      // 初始化数据解析失败
    ERROR_DATA_UPLOAD_PARSE             (503),      // 上传数据生成失败
    ERROR_DATA_INIT_INVALID             (504),      // 授权初始化信息不存在

    ERROR_PROCESS_NO_CMD                (600),      // 命令不可用
    ERROR_PROCESS_EXECUTE_TIMEOUT       (601),      // 进程执行超时
    ERROR_PROCESS_EXECUTE_READ          (602),      // 进程读取失败
    ERROR_PROCESS_EXECUTE_PARSE         (603),      // 进程返回解析错误
    ERROR_NETSTACK_UNSUPPORT            (604),      // netstack调用失败

    ERROR_TASK_OVER_MAXIMUM             (700),      // 超过最大任务限制
    ERROR_TASK_FAIL_UNKNOWN             (701),      // 任务执行过程中被移除

    ERROR_SYSTEM_STORAGE                (800),      // SD卡空间不足
    ERROR_SYSTEM_NO_FILE                (801),      // 文件不存在
    ERROR_SYSTEM_FILE_SIZE              (802),      // 文件大小超过限制
    ERROR_SYSTEM_IO                     (803),      // 文件写入/读取异常
    ERROR_SYSTEM_FILELIST_EMPTY         (804),      // 文件List中未读取到文件
    ERROR_SYSTEM_COMPRESS               (805),      // 文件压缩失败

    /**
     * The OS-version and reporter errors continue the 8xx numbering after the file errors, so a
     * new file error cannot simply take 806.
     */
    ERROR_OSVERSION_UNSUPPORT           (806),      // OS版本不支持

    ERROR_REPORTER_UNAVAIL              (807),      // 上报工具不可用，请检查云控配置以及执行权限
    ERROR_REPORTER_EXE_FAIL             (808),      // 上报工具执行过程异常
    ERROR_REPORTER_METHOD_UNSUPPORT     (809),      // 上报工具不支持执行参数
    ;

    /**
     * Every constant currently has a distinct number, but nothing enforces this, so a new constant
     * must pick an unused value.
     */
    private final int key;

    ErrorCode(int _key) {
        this.key = _key;
    }

    public int getKey() {
        return key;
    }

    /**
     * Decimal text of key; for example, ERROR_HTTP_TIMEOUT gives "201".
     */
    public String getKeyStr() {
        return String.valueOf(key);
    }
}
