/*
 * One-method interface; VmpManager.init hands it to the chosen vendor bridge's registerGame.
 */
package com.tencent.kgvmp;

/**
 * The game's callback for system information (JSON) that vendors send back.
 */
public interface VmpCallback {
    void notifySystemInfo(String json);
}
