/*
 * Holds empty event hooks, an averaging helper and a state-transition reporter built on the
 * lastState shared through FeatureFlags. It also has a static entry point that forwards
 * vendor-level maps to ReportChannel.
 */
package com.tencent.kgvmp.report;

import com.tencent.kgvmp.util.ReportSender;

import java.util.HashMap;

public class Reporter {

  public void onFloatsEvent(int reportCmdId, float[] params) {
  }

  public void onStringEvent(int cmd, String extras) {
  }

  /**
   * An empty array yields 0/0, which is NaN.
   */
  protected float average(float[] vals) {
    float sum = 0.0f;
    for (float i : vals) {
      sum += i;
    }
    return sum / vals.length;
  }

  /**
   * A lastState of "-1" counts as no earlier state, so only the timestamp is recorded. An
   * unchanged state sends nothing.
   */
  protected void reportTransition(String curState) {
    long timestamp = System.currentTimeMillis();
    if (FeatureFlags.lastState.compareTo("-1") == 0) {
      FeatureFlags.setTimestamp(timestamp);
      return;
    }
    if (FeatureFlags.lastState.compareTo(curState) == 0) {
      return;
    }
    ReportSender.send(curState, FeatureFlags.lastState);
    FeatureFlags.setTimestamp(timestamp);
  }

  /**
   * Reports a vendor's level change.
   */
  public static void report(HashMap<String, String> map) {
    ReportChannel.reportEvent(ReportEvent.VENDOR_LEVEL, map);
  }
}
