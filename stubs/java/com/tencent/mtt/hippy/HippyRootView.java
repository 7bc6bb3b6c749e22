/* Stand-in for the Hippy page renderer's root view (outside code): the view a loaded module renders into. */
package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;

public class HippyRootView extends FrameLayout {
    private final String mComponentName;

    public HippyRootView(Context context, String componentName) {
        super(context);
        mComponentName = componentName;
    }

    public String getComponentName() {
        return mComponentName;
    }
}
