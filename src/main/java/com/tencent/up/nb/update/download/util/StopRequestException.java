/*
 * Checked exception that carries the final error code in a public field; it is built either from a
 * message or from the cause that stopped the download.
 */
package com.tencent.up.nb.update.download.util;

/**
 * A download stopped for a reason with its error code.
 */
public class StopRequestException extends Exception {
    public int mFinalErrCode;

    public StopRequestException(int finalErrCode, String message) {
        super(message);
        mFinalErrCode = finalErrCode;
    }

    public StopRequestException(int finalErrCode, Throwable cause) {
        super(cause);
        mFinalErrCode = finalErrCode;
    }
}
