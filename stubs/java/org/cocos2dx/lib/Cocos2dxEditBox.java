/* Stand-in for the Cocos2d-x engine's edit box. */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    private boolean multilineEnable = false;

    public Cocos2dxEditBox(Context context) {
        super(context);
    }

    public boolean getMultilineEnable() {
        return multilineEnable;
    }
}
