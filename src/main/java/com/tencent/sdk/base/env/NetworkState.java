/*
 * Caches the active network's key, kind, IP stack and connection flag in volatile statics that
 * refresh() rewrites together. getKey() and getNetworkType() refresh lazily while the key is still
 * empty. getType() and isConnected() return whatever the last refresh left.
 */
package com.tencent.sdk.base.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.sdk.download.engine.DownloadEngine;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The current network as the engine sees it: a key naming the network ("" without one), its kind
 * (1 Wi-Fi, 2 mobile, 0 none) and its IP stack (1 IPv4 only, 2 both, 3 IPv6 only, 0 unknown).
 */
public final class NetworkState {
	private static volatile String key = "";
	private static volatile int networkType;
	private static volatile int ipType;
	private static volatile boolean connected;

	private NetworkState() {
	}

	/**
	 * Any failure leaves the no-network defaults, including a missing context or service. The key
	 * is the type name, '_' and the extra info, with the extra info left empty when it is null.
	 */
	public static synchronized void refresh() {
		String k = "";
		int type = 0;
		boolean conn = false;
		try {
			Context ctx = DownloadEngine.getContext();
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				conn = true;
				type = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
				String extra = info.getExtraInfo();
				k = info.getTypeName() + "_" + (extra == null ? "" : extra);
			}
		} catch (Throwable t) {
		}
		key = k;
		networkType = type;
		connected = conn;
		// The IP stack is read from the interfaces even when no network is connected.
		ipType = readIpType();
	}

	private static int readIpType() {
		boolean v4 = false, v6 = false;
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// Loopback and link-local addresses exist without a usable network, so
					// counting them would report a stack that is not there.
					if (a.isLoopbackAddress() || a.isLinkLocalAddress()) {
						continue;
					}
					v4 |= a instanceof Inet4Address;
					v6 |= a instanceof Inet6Address;
				}
			}
		} catch (Throwable t) {
		}
		return v4 && v6 ? 2 : v4 ? 1 : v6 ? 3 : 0;
	}

	public static String getKey() {
		// Without a network the key stays empty, so every call probes the system again.
		if (key.length() == 0) {
			refresh();
		}
		return key;
	}

	public static String getNetworkId() {
		return getKey();
	}

	public static int getType() {
		return ipType;
	}

	public static int getNetworkType() {
		// Called only for its lazy refresh, so the type is fresh when the key was empty.
		getKey();
		return networkType;
	}

	public static boolean isConnected() {
		return connected;
	}
}
