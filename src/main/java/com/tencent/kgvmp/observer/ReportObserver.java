/*
 * Routes scene strings, FPS arrays and data maps to one Reporter chosen at construction from the
 * app's package name. Data-map entries are split into key/value pairs and fed through onScene. FPS
 * data is passed on only while FeatureFlags enables it. Exceptions thrown by the dealer are caught
 * and logged rather than rethrown.
 */
package com.tencent.kgvmp.observer;

import com.tencent.kgvmp.report.DefaultDataDealer;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.report.GameDataDealer;
import com.tencent.kgvmp.report.Reporter;
import com.tencent.kgvmp.util.AppContext;
import com.tencent.kgvmp.util.Logger2;

import java.util.HashMap;

/** 上报汇总器 */
public class ReportObserver implements Observer {

  /**
   * Assigned once in the constructor and used by every event method afterwards.
   */
  private Reporter dealer;

  public ReportObserver() {
    dealer = createDealer(AppContext.getPackageName());
  }


  /**
   * Each listed package name yields a GameDataDealer; any other string, including an empty one,
   * yields a DefaultDataDealer.
   */
  public Reporter createDealer(String execName) {
    Logger2.info("TGPA_ReportObserver", "SdkProxyFactory:check available data dealer by default. ");
    // A String switch throws NullPointerException on null, so the package name must be non-null.
    switch (execName) {
      case "com.tencent.tmgp.sgame":
      case "com.tencent.tmgp.sgamece":
      case "com.ngame.allstar.eu":
      case "com.ngame.allstar.in":
      case "com.netmarble.penta":
      case "com.garena.game.kgtw":
      case "com.garena.game.kgvn":
      case "com.garena.game.kgth":
      case "com.garena.game.kgid":
      case "com.garena.game.kgsam":
      case "com.garena.game.kgvntest":
      case "com.tencent.aft":
      case "com.tencent.af":
        return new GameDataDealer();
      default:
        return new DefaultDataDealer();
    }
  }

  @Override
  public void onScene(int key, String value) {

    try {
      dealer.onStringEvent(key, value);
    } catch (Throwable e) {
      Logger2.info("TGPA_ReportObserver", "Report observer key data run exception, ple check it!");
      return;
    }

  }

  @Override
  public void onFps(int key, float[] values) {
    // The flag is read on every call, so a change takes effect at the next FPS event.
    if (FeatureFlags.isFpsReportEnabled()) {
      try {
        dealer.onFloatsEvent(key, values);
      } catch (Throwable e) {
        Logger2.warn("TGPA_ReportObserver", "Report observer fps data run exception, ple check it!");
      }
    } else {
      Logger2.info("TGPA_ReportObserver", "do not need report data.!");
    }
  }

  @Override
  public void onDataMap(HashMap<String, String> valueMap) {
    try {
      for (HashMap.Entry<String, String> entry : valueMap.entrySet()) {
        // onScene already catches dealer errors, so the outer catch handles non-numeric keys or a
        // null map. A bad key aborts all remaining entries.
        onScene(Integer.parseInt(entry.getKey()), entry.getValue());
      }
    } catch (Throwable e) {
      Logger2.warn("TGPA_ReportObserver", "Report observer map data run exception, ple check it!");
    }
  }
}
