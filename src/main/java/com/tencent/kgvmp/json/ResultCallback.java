package com.tencent.kgvmp.json;

import com.tencent.kgvmp.report.ResultCode;

/**
 * Receives a request's result and data; returns whether the data was taken.
 */
public interface ResultCallback {
    boolean onResult(ResultCode result, String data);
}
