/*
 * The values are read once, when the class loads, so later changes to the system properties are
 * not seen. The port falls back to 80 when http.proxyPort is unset, and the host may be null.
 */
package com.tencent.up.nb.update.download.util;

/**
 * The HTTP proxy of a WAP access point: the system's proxy setting (http.proxyHost and
 * http.proxyPort), for both the usual and the CT carrier's access points.
 */
public class HttpClientUtil {
    public static String mProxyHost = System.getProperty("http.proxyHost");
    public static String mCTProxyHost = mProxyHost;
    public static int mProxyPort = Integer.getInteger("http.proxyPort", 80);
}
