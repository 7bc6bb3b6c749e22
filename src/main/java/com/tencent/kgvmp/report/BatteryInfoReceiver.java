/*
 * Android broadcast receiver whose onReceive ignores every intent, so both stored fields keep
 * their zero initial values.
 */
package com.tencent.kgvmp.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryInfoReceiver extends BroadcastReceiver {
    private double lastLevel = 0;
    private int lastStatus = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
