/* Stand-in for the Hippy page renderer's view controller (outside code): makes the view of a page component. */
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

public abstract class HippyViewController<T extends View> {
    protected abstract View createViewImpl(Context context);
}
