/*
 * Caches the latest battery percentage and charge state from ACTION_BATTERY_CHANGED broadcasts so
 * callers can poll them through the getters. Both values stay 0 until the first broadcast arrives.
 */
package com.tencent.tmgp.wec.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryChangedReceiver extends BroadcastReceiver {
    private int batteryLevel = 0; // 初始化为0
    private int chargeStatus = 0;// 初始化为0（未知）

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // 避免除以0
            batteryLevel = (level * 100) / (scale > 0 ? scale : 1);
            // Status codes: 1 for discharging or not charging, 2 for charging, 3 for full; any
            // other status, including a missing extra (-1), keeps the previous value.
            switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    chargeStatus = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    chargeStatus = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    chargeStatus = 3;
                    break;
            }
        }
    }

    // 获取最新电量
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }
}
