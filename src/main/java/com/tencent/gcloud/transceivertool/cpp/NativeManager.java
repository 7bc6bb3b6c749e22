/*
 * Wraps a native library in Java entry points for one-shot ping, loss ping, multi-socket ping and
 * traceroute, each returning the native result string. It can also start and stop a continuous
 * ping that reports through a NativeCallback. The library loads once, in the static initializer.
 * If loading fails, every method returns an empty string or false, or does nothing, and never
 * touches native code. Callers share the single instance from getInstance, and the address family
 * passed to native code is picked from the ip text.
 */
package com.tencent.gcloud.transceivertool.cpp;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

public class NativeManager {
    public static final int IPv4 = 0;
    public static final int IPv6 = 1;

    /**
     * Only the static block sets this. Every public method checks it first, so a missing library
     * never reaches a native call, which would throw UnsatisfiedLinkError.
     */
    private static boolean transceiverLibAvailable = false;

    private static NativeManager instance = null;

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it must be caught by name.
        // Otherwise it would escape the static initializer and class initialization would fail.
        try {
            System.loadLibrary("transceiver");
            transceiverLibAvailable = true;
            LogUtil.i(ConfigConsts.LOG_TAG, "load so success");
        } catch (UnsatisfiedLinkError e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("load so failed:%s", e.toString()));
            e.printStackTrace();
            transceiverLibAvailable = false;
        }
    }

    public static NativeManager getInstance() {
        // The instance is created lazily on the first call. The constructor is private, so this
        // method is the only way to obtain an instance.
        if (instance == null) {
            instance = new NativeManager();
        }
        return instance;
    }

    private NativeManager() {
    }

    public String ping(String ip, byte[] data, int count, int sleepTime, int timeout) {
        if (!transceiverLibAvailable) {
            LogUtil.i(ConfigConsts.LOG_TAG, "transceiverLib not available");
            return "";
        }
        try {
            int type = ip.contains(".") ? IPv4 : IPv6;
            String pingResult = runPing(type, ip, data, count, sleepTime, timeout);
            return pingResult;
        } catch (Throwable e) {
            return "";
        }
    }

    public String multiSocketPing(String ip, byte[] data, int count, int sleepTime, int timeout) {
        if (!transceiverLibAvailable) {
            LogUtil.i(ConfigConsts.LOG_TAG, "transceiverLib not available");
            return "";
        }
        try {
            int type = ip.contains(".") ? IPv4 : IPv6;
            String pingResult = runMultiSocketPing(type, ip, data, count, sleepTime, timeout);
            return pingResult;
        } catch (Throwable e) {
            return "";
        }
    }

    public String lossPing(String ip, byte[] data, int count, int sleepTime, int timeout) {
        if (!transceiverLibAvailable) {
            LogUtil.i(ConfigConsts.LOG_TAG, "transceiverLib not available");
            return "";
        }
        try {
            int type = ip.contains(".") ? IPv4 : IPv6;
            String pingResult = runLossPing(type, ip, data, count, sleepTime, timeout);
            return pingResult;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * ttl and maxTtl go to native code unchanged, with no range check on the Java side.
     */
    public String tracert(String ip, byte[] data, int ttl, int sleepTime, int timeout, int maxTtl) {
        if (!transceiverLibAvailable) {
            LogUtil.i(ConfigConsts.LOG_TAG, "transceiverLib not available");
            return "";
        }
        try {
            int type = ip.contains(".") ? IPv4 : IPv6;
            String pingResult = runTracert(type, ip, data, ttl, sleepTime, timeout, maxTtl);
            return pingResult;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Starts a continuous ping whose results arrive on nativeCallback; the boolean is the native
     * call's own result. Only Exception is caught, so a null ip comes back as false.
     */
    public boolean addPing(String ip, byte[] data, int sleepTime, int timeout, NativeCallback nativeCallback) {
        if (!transceiverLibAvailable) {
            LogUtil.i(ConfigConsts.LOG_TAG, "transceiverLib not available");
            return false;
        }
        try {
            int type = ip.contains(".") ? IPv4 : IPv6;
            boolean pingResult = runContinuePing(type, ip, data, sleepTime, timeout, nativeCallback);
            return pingResult;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops a ping by the same ip string given to addPing, which native code receives as its
     * identify key. There is no try block, so a native failure reaches the caller.
     */
    public void removePing(String ip) {
        if (!transceiverLibAvailable) {
            LogUtil.i(ConfigConsts.LOG_TAG, "transceiverLib not available");
            return;
        }
        stopContinuePing(ip);
    }

    /**
     * These methods are implemented in the transceiver library. The int type argument is IPv4 (0)
     * or IPv6 (1).
     */
    private native String runPing(int type, String ip, byte[] data, int count, int sleepTime, int timeout);
    private native String runLossPing(int type, String ip, byte[] data, int count, int sleepTime, int timeout);
    private native String runTracert(int type, String ip, byte[] data, int ttl, int sleepTime, int timeout, int maxTtl);
    private native String runMultiSocketPing(int type, String ip, byte[] data, int count, int sleepTime, int timeout);

    private native boolean runContinuePing(int type, String ip, byte[] data, int sleepTime, int timeout, NativeCallback nativeCallback);
    private native void stopContinuePing(String identify);


}
