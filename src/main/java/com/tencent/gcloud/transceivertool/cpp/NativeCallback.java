/*
 * Receives each continuous-ping result string together with that ping's identifier.
 */
package com.tencent.gcloud.transceivertool.cpp;

public interface NativeCallback {
    void pingCallback(String identify, String pingResultStr);
}
