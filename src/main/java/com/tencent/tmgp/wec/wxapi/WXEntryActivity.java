/*
 * An empty subclass; all behavior comes from BaseWXEntryActivity.
 */
package com.tencent.tmgp.wec.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
