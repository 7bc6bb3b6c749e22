package com.tencent.net.base.util;

/**
 * Address checks.
 */
public final class AddressUtils {
	private AddressUtils() {
	}

	/** True for an IPv4 literal such as 10.0.0.1. */
	public static boolean isIp(String host) {
		if (host == null) {
			return false;
		}
		String[] parts = host.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String p : parts) {
			if (p.isEmpty() || p.length() > 3 || !p.chars().allMatch(Character::isDigit) || Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}
}
