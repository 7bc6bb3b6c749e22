/* Stand-in for the Hippy page renderer's script error (outside code). */
package com.tencent.mtt.hippy.common;

public class HippyJsException extends RuntimeException {
    private final String mStack;

    public HippyJsException(String message, String stack) {
        super(message);
        mStack = stack;
    }

    public String getStack() {
        return mStack;
    }
}
