/*
 * Hands out request head ids from one shared counter, and supplies the fixed server url that
 * requests go to.
 */
package com.tencent.bs.network.codec;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids of the requests' heads, and the protocol server's address. */
public class RequestIdGenerator {
    /** Placeholder host of the protocol server (resolved by the hosts file where it runs). */
    private static final String SERVER_URL = "https://bssdk.example.com/bssdk";
    private static volatile RequestIdGenerator instance;
    /**
     * getAndIncrement returns the old value, so calls give 1, 2, 3… across all threads without
     * repeats, until the int passes 2147483647 and wraps to negative.
     */
    private final AtomicInteger counter = new AtomicInteger(1);

    public static RequestIdGenerator getInstance() {
        if (instance == null) {
            synchronized (RequestIdGenerator.class) {
                if (instance == null) {
                    instance = new RequestIdGenerator();
                }
            }
        }
        return instance;
    }

    public int next() {
        return counter.getAndIncrement();
    }

    public String getServerUrl() {
        return SERVER_URL;
    }
}
