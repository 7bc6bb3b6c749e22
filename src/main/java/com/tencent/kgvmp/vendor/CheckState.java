/*
 * Enumerates three check states, each carrying an integer code 0, 1 or 2.
 */
package com.tencent.kgvmp.vendor;

public enum CheckState {
    NotCheck(0),
    CheckNow(1),
    Finished(2);

    private int code;

    CheckState(int code) {
        this.code = code;
    }
}
