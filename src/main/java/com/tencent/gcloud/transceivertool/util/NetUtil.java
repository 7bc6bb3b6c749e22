/*
 * Collects device and network facts for tasks and reports: last known location, access type, IP
 * stack, Wi-Fi signal and 5G state. It also sends UDP probes and parses hex text. The location is
 * cached in a static field that refreshLocation fills and getLocation returns. The refresh is
 * gated by the location switch and by a per-minute timestamp kept on the TransceiverManager
 * singleton. Wi-Fi strength is likewise gated by a switch in the control config.
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Network, location and UDP helpers. None of them throws; each answers a neutral value instead.
 */
public class NetUtil {
    /**
     * One minute in ms, the smallest gap between two location queries.
     */
    private static final long LBS_REFRESH_INTERVAL = 60 * 1000;
    /**
     * Shared cache of the last fix. It keeps its old value when a refresh finds nothing.
     */
    private static String location = "";

    /**
     * Takes the last known position while the location switch is on, at most once a minute.
     */
    public static void refreshLocation(Context context) {
        TransceiverManager manager = TransceiverManager.getInstance();
        long now = System.currentTimeMillis();
        if (context == null || !manager.getControlConfig().getLocationAvailable()
                || now - manager.lastLbsRefreshTime < LBS_REFRESH_INTERVAL) {
            return;
        }
        // The timestamp is set before querying, so a refresh that fails or finds nothing still
        // waits a full minute before the next try.
        manager.lastLbsRefreshTime = now;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and the first one with a known fix wins. If none
            // has a fix, the cached value stays.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) {
                    // Locale.US keeps '.' as the decimal mark; a locale using ',' would make the
                    // "lat,lon" text ambiguous.
                    location = String.format(Locale.US, "%.6f,%.6f", l.getLatitude(), l.getLongitude());
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.w(ConfigConsts.LOG_TAG, "[NetUtil.refreshLocation]" + e.toString());
        }
    }

    /**
     * "latitude,longitude" of the last refresh, "" when there is none.
     */
    public static String getLocation(Context context) {
        // context is unused. The value comes only from the cache filled by refreshLocation.
        return location;
    }

    /**
     * Access type: "wifi", "2g", "3g", "4g", "5g", "mobile", "other" or "none".
     */
    public static String getNetworkState(Context context) {
        try {
            // A null manager or a missing permission throws here, and the catch below turns that
            // into "none".
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "other";
            }
            // The subtype is sorted into a generation. Anything unlisted, including newer codes,
            // falls to "mobile", and IWLAN counts as "4g".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    return "mobile";
            }
        } catch (Exception e) {
            return "none";
        }
    }

    /**
     * IP stack of the device's interfaces: "ipv4", "ipv6", "dual" or "none".
     */
    public static String getNetworkProtocol() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down and loopback interfaces are skipped, so a device with
                // only a loopback address answers "none".
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    v4 |= addr instanceof Inet4Address;
                    // Link-local IPv6 addresses are ignored because an interface usually carries
                    // one even without real IPv6 connectivity. IPv4 link-local addresses still
                    // count.
                    v6 |= addr instanceof Inet6Address && !addr.isLinkLocalAddress();
                }
            }
        } catch (Exception e) {
            LogUtil.w(ConfigConsts.LOG_TAG, "[NetUtil.getNetworkProtocol]" + e.toString());
        }
        return v4 && v6 ? "dual" : v4 ? "ipv4" : v6 ? "ipv6" : "none";
    }

    /**
     * "strength": the Wi-Fi RSSI in dBm while the wifi switch is on, else "".
     */
    public static Map<String, String> getWifiInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        // The key is always present, so readers never get null for "strength".
        info.put("strength", "");
        try {
            if (context != null && TransceiverManager.getInstance().getControlConfig().getWifiAvailable()) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                info.put("strength", String.valueOf(wm.getConnectionInfo().getRssi()));
            }
        } catch (Exception e) {
            LogUtil.w(ConfigConsts.LOG_TAG, "[NetUtil.getWifiInfo]" + e.toString());
        }
        return info;
    }

    public static boolean is5GConnected() {
        try {
            Context context = TransceiverManager.getInstance().getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On versions below N the check short-circuits and getDataNetworkType is never called.
            // A SecurityException from a missing permission is caught and gives false.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && tm.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends content count times over one UDP socket and waits for each reply: one entry per packet,
     * the round trip in ms, "0" for a packet without reply. null when the socket cannot be set up.
     */
    public static ArrayList<String> sendUDPClient(String ip, String port, int count, String content, int timeout) {
        ArrayList<String> rtts = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            // timeout is in ms and bounds each receive, so one lost packet costs at most timeout
            // before the next send.
            socket.setSoTimeout(timeout);
            // connect pins the peer, so only datagrams from ip:port are received. A non-numeric
            // port throws here and the whole call returns null.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            // One 64 KiB buffer, the largest UDP payload, is reused for every reply.
            DatagramPacket reply = new DatagramPacket(new byte[65536], 65536);
            for (int i = 0; i < count; i++) {
                long begin = System.nanoTime();
                try {
                    socket.send(new DatagramPacket(data, data.length));
                    socket.receive(reply);
                    // The round trip comes from nanoTime in ms with three decimals: 12,345,000 ns
                    // gives "12.345".
                    rtts.add(String.format(Locale.US, "%.3f", (System.nanoTime() - begin) / 1e6));
                } catch (Exception e) {
                    // A timeout or send error records "0" and the loop goes on. With count 3 and a
                    // lost second reply, the result is ["12.345", "0", "11.900"].
                    rtts.add("0");
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetUtil.sendUDPClient]%s:%s %s", ip, port, e.toString()));
            return null;
        }
        return rtts;
    }

    /**
     * Hex text ("0a1bff") to bytes; an empty array for text that is not whole hex bytes.
     */
    public static byte[] generateBytesFromString(String hex) {
        // Odd lengths are rejected up front, so "abc" gives an empty array.
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex char, so "zz" gives an empty array; upper
            // case is accepted.
            if (hi < 0 || lo < 0) {
                return new byte[0];
            }
            // High nibble then low: "a1" gives hi 10 and lo 1, so 0xa1, stored as byte -95.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }
}
