/*
 * Reads bounded integer switches from system properties and falls back to a default value.
 */
package com.tencent.sdk.base.env;

/**
 * Feature switches of the download engine, read from system properties by key.
 */
public final class FeatureConfig {
	private FeatureConfig() {
	}

	/** The configured value when it parses and lies within [min, max], else def. */
	public static int getInt(String key, int min, int max, int def) {
		// A missing, unparsable or out-of-range value gives def. For example, " 7 " trims to 7,
		// and with range 1..5 the result is def.
		try {
			String v = System.getProperty(key);
			if (v != null) {
				int val = Integer.parseInt(v.trim());
				if (val >= min && val <= max) {
					return val;
				}
			}
		} catch (Exception e) {
		}
		return def;
	}
}
