/*
 * Holds public, non-final static settings: two base URLs, a timeout, a sample cap and a report
 * interval.
 */
package com.tencent.kgvmp.config;

public class CloudUrls {

  public static String CLOUD_URL = "https://cloud.service.example";
  public static String TEST_CLOUD_URL = "https://testcloud.service.example";
  public static int timeoutSeconds = 30;
  public static int maxSamples = 360;
  public static int reportIntervalSeconds = 12;
}
