/*
 * Picks one analytics backend and sends report events through it. chooseReportChannel probes TDM,
 * Beacon and GCloudCore, records an availability flag and id for each, and picks the first
 * available one in that order. applyCloudChannel can then switch to the backend named in
 * GlobalConfig, so it depends on chooseReportChannel having set the flags first. Every reportEvent
 * variant logs the event through Logger2 and then sends it on the selected channel. While no
 * channel is selected (value 0), events are only logged.
 */
package com.tencent.kgvmp.report;

import com.tencent.beacon.event.UserAction;
import com.tencent.kgvmp.gcloud.GCloudCoreManager;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.tdm.TDataMaster;

import java.util.HashMap;

public class ReportChannel {
  public static boolean tdmAvailable = false;
  public static boolean beaconAvailable = false;
  public static boolean gcloudAvailable = false;
  // 1 = TDM, 2 = Beacon, 3 = GCloudCore TDM, 0 = none chosen
  private static int reportChannel;
  /**
   * Set by chooseReportChannel to the id of the chosen backend; stays empty if no backend was
   * found.
   */
  private static String reportUuid = "";
  private static String beaconQimei = "";
  private static String tdmUuid = "";
  private static String gcloudUuid = "";

  public ReportChannel() {
  }

  public static String getReportUuid() {
    return reportUuid;
  }

  /**
   * Logs the event, then sends it on the current channel. The Beacon call passes true for its two
   * trailing flags.
   */
  public static void reportEvent(ReportEvent event, HashMap<String, String> map) {
    Logger2.log(event.getName(), map);
    if (reportChannel == 1) {
      TdmReporter.reportEvent(event, map);
    } else if (reportChannel == 2) {
      UserAction.onUserAction(event.getName(), true, -1L, -1L, map, true, true);
    } else if (reportChannel == 3) {
      GCloudCoreManager.getInstance().report(event.getName(), map);
    }
  }

  /**
   * udpResponse and elapse reach only the GCloudCore path; the TDM and Beacon branches send
   * exactly what the two-argument reportEvent sends.
   */
  public static void reportEvent(String udpResponse, int elapse, ReportEvent event, HashMap<String, String> map) {
    Logger2.log(event.getName(), map);
    if (reportChannel == 1) {
      TdmReporter.reportEvent(event, map);
    } else if (reportChannel == 2) {
      UserAction.onUserAction(event.getName(), true, -1L, -1L, map, true, true);
    } else if (reportChannel == 3) {
      GCloudCoreManager.getInstance().report(udpResponse, elapse, event.getName(), map);
    }
  }

  /**
   * All three checks run every time, so each availability flag is current for applyCloudChannel.
   * Priority follows the order of the branches: if TDM fails but Beacon and GCloudCore both
   * succeed, the channel becomes 2 and the id becomes the Beacon qimei. If none succeeds,
   * reportChannel and reportUuid keep their previous values, which start as 0 and empty.
   */
  public static void chooseReportChannel() {
    tdmAvailable = checkTdmAvailable();
    beaconAvailable = checkBeaconAvailable();
    gcloudAvailable = checkGCloudCoreAvailable();
    if (tdmAvailable == true) {
      reportUuid = tdmUuid;
      reportChannel = 1;
    } else if (beaconAvailable == true) {
      reportUuid = beaconQimei;
      reportChannel = 2;
    } else if (gcloudAvailable == true) {
      reportUuid = gcloudUuid;
      reportChannel = 3;
    }
  }

  /**
   * Matches reportEvent except that Beacon receives false for its two trailing flags.
   */
  public static void reportEventNoFlags(ReportEvent event, HashMap<String, String> map) {
    Logger2.log(event.getName(), map);
    if (reportChannel == 1) {
      TdmReporter.reportEvent(event, map);
    } else if (reportChannel == 2) {
      UserAction.onUserAction(event.getName(), true, -1L, -1L, map, false, false);
    } else if (reportChannel == 3) {
      GCloudCoreManager.getInstance().report(event.getName(), map);
    }
  }

  /**
   * Switches only when the named backend passed its last check. An unknown name, or a named
   * backend that is unavailable, leaves the local choice in place. Only reportChannel changes
   * here; reportUuid keeps the value set by chooseReportChannel.
   */
  public static void applyCloudChannel() {
    String cloudChannel = GlobalConfig.getInstance().config.cloudReportComponentName;
    // A null name means the config gives no channel preference, so the channel picked locally
    // stays.
    if (cloudChannel == null) {
      Logger2.log("TGPA", "Report: use local check channel to report. channel: " + reportChannel);
    } else if (cloudChannel.equals("tdm")) {
      if (tdmAvailable == true) {
        reportChannel = 1;
        Logger2.log("TGPA", "Report: tdm is available. use tdm to report.");
      } else {
        Logger2.log("TGPA", "Report: tdm is not available, but cloud use tdm to report.");
      }
    } else if (cloudChannel.equals("beacon")) {
      if (beaconAvailable == true) {
        reportChannel = 2;
        Logger2.log("TGPA", "Report: beacon is available. use beacon to report.");
      } else {
        Logger2.log("TGPA", "Report: beacon is not available, but cloud use beacon to report.");
      }
    } else if (cloudChannel.equals("gcloudtdm")) {
      if (gcloudAvailable == true) {
        reportChannel = 3;
        Logger2.log("TGPA", "Report: gcloud core tdm is available. use GCloudCore tdm to report.");
      } else {
        Logger2.log("TGPA", "Report: gcloud core tdm is not available, but cloud use GCloudCore tdm to report.");
      }
    }
    Logger2.log("TGPA", "Report: at last use channel " + reportChannel + " to report.");
  }

  private static boolean checkTdmAvailable() {
    // The catch takes any Throwable, so an exception or a linkage error from the TDM call both
    // count as unavailable.
    try {
      // A call that returns normally counts as available, whatever id it returns.
      tdmUuid = TDataMaster.getInstance().getTDMUID();
      tdmAvailable = true;
      Logger2.log("TGPA","TDM: check tdm exsit, uuid: " + tdmUuid);
    } catch (Throwable exception) {
      exception.printStackTrace();
      Logger2.log("TGPA","TDM: check tdm not exsit.");
      tdmAvailable = false;
    }
    return tdmAvailable;
  }

  private static boolean checkGCloudCoreAvailable() {
    try {
      // The uuid is read only after isAvailable reports true; any exception on either call marks
      // GCloudCore unavailable.
      if (GCloudCoreManager.getInstance().isAvailable() == true) {
        gcloudUuid = GCloudCoreManager.getInstance().getTdmUuid();
        Logger2.log("TGPA","GCLoudCore: get tdm uuid: " + gcloudUuid);
        gcloudAvailable = true;
      } else {
        Logger2.log("TGPA","GCLoudCore: check tdm plugin is not available. ");
        gcloudAvailable = false;
      }
    } catch (Throwable exception) {
      exception.printStackTrace();
      Logger2.log("TGPA","GCLoudCore: check tdm plugin exception.");
      gcloudAvailable = false;
    }
    return gcloudAvailable;
  }

  private static boolean checkBeaconAvailable() {
    try {
      // A qimei returned without throwing counts as Beacon being available, whatever its value.
      beaconQimei = UserAction.getQIMEI();
      Logger2.log("TGPA","Beacon: get beacon qimei success. qimei: " + beaconQimei);
      beaconAvailable = true;
    } catch (Throwable exception) {
      exception.printStackTrace();
      Logger2.log("TGPA","Beacon: check beacon exception.");
      beaconAvailable = false;
    }
    return beaconAvailable;
  }
}
