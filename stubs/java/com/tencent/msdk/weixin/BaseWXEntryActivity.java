/* Stand-in for the MSDK WeChat entry activity: takes the WeChat callback intent, logs it and closes. */
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BaseWXEntryActivity", "WeChat callback: " + getIntent());
        finish();
    }
}
