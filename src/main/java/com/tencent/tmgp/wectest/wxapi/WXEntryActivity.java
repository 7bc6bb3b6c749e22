/*
 * Same empty subclass, placed under the wectest package's wxapi.
 */
package com.tencent.tmgp.wectest.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity{
}
