/*
 * Headless activity that forwards a share request from its launching intent to
 * WGPlatform.WGSendToWeixin and then closes itself. The finally block calls finish on every path,
 * including the early returns for missing data and any thrown exception, so the activity never
 * stays on screen.
 */
package com.tencent.slugsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.msdk.api.WGPlatform;

public class SlugJumpShareActivity extends Activity {

    private final String logTag = "SlugJumpShareActivity";

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Log.i(logTag, "start SlugJumpShareActivity onCreate");
            Intent intent = getIntent();
            if (intent == null) {
                Log.e(logTag, "Intent to SlugJumpShareActivity is null");
                return;
            } else {
                Log.i(logTag, "start SlugJumpShareActivity intent");
            }
            String title = intent.getStringExtra("title");
            String desc = intent.getStringExtra("desc");
            byte[] thumbData = intent.getByteArrayExtra("thumbData");
            // A missing length extra defaults to 0; the byte array itself is checked below, not
            // this length.
            int thumbDataLen = intent.getIntExtra("thumbDataLen", 0);
            String messageExt = intent.getStringExtra("messageExt");
            String userOpenId = intent.getStringExtra("userOpenId");
            Log.i(logTag, "title:" + title + ";desc:" + desc + "thumbData:" + thumbData + ";thumbDataLen:" + thumbDataLen + ";messageExt:" + messageExt + ";userOpenId:" + userOpenId);
            // Only title, desc and thumbData are required; messageExt and userOpenId may be null
            // and are passed through as they are.
            if (title == null || desc == null || thumbData == null) {
                Log.e(logTag, "SlugJumpShareActivity title or desc or thumbData is null");
                return;
            }
            // The third argument is a fixed string, so every share sent from here carries the same
            // value.
            WGPlatform.WGSendToWeixin(title, desc, "MSG_friend_exceed", thumbData, thumbDataLen, messageExt, userOpenId);
            Log.i(logTag, "SlugJumpShareActivity WGSendToWeixin executed");
        } catch (Exception e) {
            Log.e(logTag, "ex:" + e);
        } finally {
            Log.i(logTag, "start SlugJumpShareActivity finish()");
            finish();
        }
    }
}
