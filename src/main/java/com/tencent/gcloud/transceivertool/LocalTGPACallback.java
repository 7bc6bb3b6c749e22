/*
 * Callback contract through which a listener receives each period's measured round-trip times.
 */
package com.tencent.gcloud.transceivertool;

/**
 * Receives each period's round-trip times of the net latency monitor, in ms and in iplist order;
 * -1 when there was no sample.
 */
public interface LocalTGPACallback {
    void notifyTGPAInfo(long[] rtts);
}
