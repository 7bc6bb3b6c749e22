/* Stand-in for the assistant base SDK's ContextUtil (outside code): holds the app context. */
package com.tencent.tmassistantbase.util;

import android.content.Context;

public class ContextUtil {
    private static final ContextUtil INSTANCE = new ContextUtil();
    private Context context;

    public static ContextUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
