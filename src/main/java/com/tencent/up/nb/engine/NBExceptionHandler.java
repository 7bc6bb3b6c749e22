/*
 * Bridges Hippy's exception callbacks to an optional listener. Each of the three handlers logs
 * through TLog first. It then passes a key naming the handler, plus a message, to the listener if
 * one was given.
 */
package com.tencent.up.nb.engine;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.up.nb.common.TLog;

/**
 * 异常处理类
 */

public class NBExceptionHandler implements HippyExceptionHandlerAdapter {

    /**
     * May be null, so each handler checks it before forwarding.
     */
    private NBExceptionListener mListener = null;

    public  NBExceptionHandler(NBExceptionListener listener){
        mListener = listener;
    }

    @Override
    public void handleJsException(HippyJsException exception) {
        // The log gets the message with the JS stack appended, but the listener gets only the
        // message.
        TLog.e("handleJsException ", exception.getMessage() + exception.getStack());

        if (null != mListener) {
            mListener.exception("handleJsException ", exception.getMessage());
        }
    }

    @Override
    public void handleNativeException(Exception exception, boolean haveCaught) {
        // haveCaught is appended to the log text only and is not passed to the listener.
        TLog.e("handleNativeException ", exception.getMessage() + haveCaught);

        if (null != mListener) {
            mListener.exception("handleNativeException ", exception.getMessage());
        }
    }

    @Override
    public void handleBackgroundTracing(String details) {
        TLog.e("handleBackgroundTracing ", details);

        if (null != mListener) {
            mListener.exception("handleBackgroundTracing ", details);
        }
    }

    /**
     * 异常回调
     */
    public interface NBExceptionListener {
        /**
         * key is the handler name with a trailing space, and value is the exception message or the
         * tracing details.
         */
        void exception(String key, String value);
    }
}
