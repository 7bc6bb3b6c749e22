/*
 * Enumerates the request command codes as a fixed set of twelve singleton objects, each pairing a
 * name with an integer wire value, and looks them up by value or by name. Instances register
 * themselves in a shared array as they are built, and both lookups scan that array in order,
 * returning null when nothing matches.
 */
package com.tencent.bs.network.jce;

import java.io.Serializable;

public final class CMD implements Serializable {
	public static final int _AuthSdk = 0;
	public static final int _CheckIsTencentDownApp = 7;
	public static final int _GetApkInfo = 8;
	public static final int _GetAppUpdate = 5;
	public static final int _GetCommonDownLoadStrategy = 10;
	public static final int _GetFeiXunRouteStrategy = 9;
	public static final int _GetNewRecmdIdBatch = 3;
	public static final int _GetSettings = 4;
	public static final int _InitializeSdk = 1;
	public static final int _InvokeApi = 10000;
	public static final int _ReportApkFileInfo = 6;
	public static final int _ReportLog = 2;
	/**
	 * Must stay declared before the constants below, because static fields initialize in order and
	 * each constructor writes into this array. Its size must match the constant count: a larger
	 * array leaves null slots that convert would dereference.
	 */
	private static CMD[] __values = new CMD[12];
	public static final CMD AuthSdk = new CMD(0, 0, "AuthSdk");
	public static final CMD InitializeSdk = new CMD(1, 1, "InitializeSdk");
	public static final CMD ReportLog = new CMD(2, 2, "ReportLog");
	public static final CMD GetNewRecmdIdBatch = new CMD(3, 3, "GetNewRecmdIdBatch");
	public static final CMD GetSettings = new CMD(4, 4, "GetSettings");
	public static final CMD GetAppUpdate = new CMD(5, 5, "GetAppUpdate");
	public static final CMD ReportApkFileInfo = new CMD(6, 6, "ReportApkFileInfo");
	public static final CMD CheckIsTencentDownApp = new CMD(7, 7, "CheckIsTencentDownApp");
	public static final CMD GetApkInfo = new CMD(8, 8, "GetApkInfo");
	public static final CMD GetFeiXunRouteStrategy = new CMD(9, 9, "GetFeiXunRouteStrategy");
	public static final CMD GetCommonDownLoadStrategy = new CMD(10, 10, "GetCommonDownLoadStrategy");
	/**
	 * Array index and wire value differ here: InvokeApi sits at index 11 but carries 10000, so
	 * convert(10000) finds it while convert(11) returns null.
	 */
	public static final CMD InvokeApi = new CMD(11, 10000, "InvokeApi");
	private String __T = new String();
	private int __value;

	private CMD(int index, int value, String name) {
		__T = name;
		__value = value;
		__values[index] = this;
	}

	public static CMD convert(int value) {
		int i = 0;
		while (true) {
			if (i >= __values.length) {
				return null;
			}
			if (__values[i].value() == value) {
				break;
			}
			i += 1;
		}
		return __values[i];
	}

	public static CMD convert(String name) {
		int i = 0;
		while (true) {
			if (i >= __values.length) {
				return null;
			}
			if (__values[i].toString().equals(name)) {
				break;
			}
			i += 1;
		}
		return __values[i];
	}

	public int value() {
		return __value;
	}

	public String toString() {
		return __T;
	}
}
