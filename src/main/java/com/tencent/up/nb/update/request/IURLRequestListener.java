/*
 * Receives one request's result code and its response text or redirect location.
 */
package com.tencent.up.nb.update.request;

/**
 *
 *request url接口
 */
public interface IURLRequestListener
{
    void onResult(int code, String result);
}
