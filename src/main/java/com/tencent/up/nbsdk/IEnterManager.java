/*
 * Single-method callback; the action string is handed over as is.
 */
package com.tencent.up.nbsdk;

/**
 * The host's handler of the actions a page asks for.
 */
public interface IEnterManager {
    void callNativeAction(String action);
}
