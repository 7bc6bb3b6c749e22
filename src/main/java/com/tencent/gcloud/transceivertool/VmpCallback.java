/*
 * Callback contract that hands each local task result onward as JSON text.
 */
package com.tencent.gcloud.transceivertool;

/**
 * The game's signal pipe: receives each local task result as a JSON string.
 */
public interface VmpCallback {
    void notifySystemInfo(String json);
}
