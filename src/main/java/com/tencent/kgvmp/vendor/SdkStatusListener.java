/*
 * Listener contract with two notifications: SDK ready and SDK stopped.
 */
package com.tencent.kgvmp.vendor;

public interface SdkStatusListener {
    void notifyReady();

    void notifyStopped();
}
