/*
 * Callback interface through which network code reports host resolution results, packets sent and
 * received, failed requests and connection outcomes; every callback takes an int target as its
 * first argument alongside the host or IP involved.
 */
package com.tencent.qt.net.callback;

public interface NetworkEventListener {

    void onHostResloveFailure(int target, String host, int ret);

    void onHostResolveSuccess(int target, String host, String IpList, int reportCount);

    void onPacketReceived(int target, int commandID, int commandVersion, int size, int retCode, int sequence);

    void onPacketSended(int target, int commandID, int commandVersion, int size, int sequence);

    void onRequestFail(int target, String ip, int command, int size, int ret, int sequence, int retryTime, boolean isUsefulResulted);

    void onConnectionFail(int target, String ip, int port, int ret, boolean isBlackIp);

	void onConnectionSuccess(int target, String host, int port, int waitingTime, boolean isRegion);
}
