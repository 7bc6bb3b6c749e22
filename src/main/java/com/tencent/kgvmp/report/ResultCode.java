package com.tencent.kgvmp.report;

/**
 * Results of the bridge's calls.
 */
public enum ResultCode {
    VMP_SUCCESS(0),
    NETWORK_ERROR(1),
    SERVER_ERROR(2),
    JSON_PARSE_ERROR(3),
    HUAWEI2_MOBILE_NOT_SUPPORT_SDK(20),
    OPPO_MOBILE_NOT_SUPPORT_SDK(30);

    private final int value;

    ResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
