/*
 * Java face of the bs-sec native library: the class loads it on first use, and the singleton
 * constructor reads app_key and app_secret from SdkContext and passes them to native init, failing
 * with a RuntimeException when either is empty. The native methods encrypt auth and ordinary
 * requests and update or clear the ticket; those four are synchronized on the single instance, so
 * they never run concurrently. The public Java helpers expose Jce serialization, zlib compression,
 * Base64, MD5 and zip-entry reading as plain methods.
 */
package com.tencent.bs.network.sec;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.network.codec.Compressor;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.codec.zip.ZipArchive;
import com.tencent.bs.network.jce.PkgReq;
import com.tencent.bs.network.jce.Request;
import com.tencent.bs.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

public class SecNative {
	static {
		// A missing library raises an error on first use of the class, before any instance exists.
		System.loadLibrary("bs-sec");
	}

	private SecNative() {
		String appKey = SdkContext.getInstance().getConfig("app_key");
		String appSecret = SdkContext.getInstance().getConfig("app_secret");
		
		if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
			throw new RuntimeException(
					"appKey or appSecret is EMPTY, did you forget init?");
		}
		mAppKey = appKey;
		init(appKey, appSecret);
	}
	
	private String mAppKey;
	
	public String getAppKey() {
		return mAppKey;
	}

	private static volatile SecNative sInstance;

	/**
	 * Double-checked locking on a volatile field; if the constructor throws, sInstance stays null
	 * and the next call tries again.
	 */
	public static SecNative get() {
		if (sInstance == null) {
			synchronized (SecNative.class) {
				if (sInstance == null) {
					sInstance = new SecNative();
				}
			}
		}
		return sInstance;
	}

	private static final String TAG = "SecNative_";

	private native void init(String appKey, String appSecret);

	/**
	 * 加密认证
	 * 
	 * @param context
	 * @param desReq
	 *            入参，初始化的时候是InitializeSdkReq，其他地方是AuthSdkReq
	 * @param randomNum
	 *            入参，随机数
	 * @param currentTime
	 *            入参，当前时间
	 */
	public synchronized native void encryptAuthReq(Context context,
			Object desReq, int randomNum, long currentTime);

	/**
	 * 对数据进行加密
	 * 
	 * @param request
	 *            入参，需要加密的Request
	 * @param pkgReq
	 *            出参，加密后的PkgReq
	 */
	public synchronized native int encryptRequest(Request request,
			PkgReq pkgReq);

	/**
	 * 更新ST和skey
	 * 
	 * @param ST
	 * @param skey
	 */
	public synchronized native void update(String ST, String skey);

	/**
	 * 清除ticket
	 */
	public synchronized native void clearTicket();

	// -------------这些方法都是辅助方法--------------------

	public byte[] jce2bytes(JceStruct jceReq) {
		return JceSerializer.serialize(jceReq);
	}

	public byte[] zip(byte[] data) {
		return Compressor.compress(data);
	}

	public String encode(byte[] data) {
		// NO_WRAP keeps the Base64 text on one line with no trailing newline.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String md5(String data) {
		return Md5Utils.md5Hex(data);
	}

	public String md5(byte[] data) {
		// Returns the byte digest as upper-case hex.
		return Md5Utils.toHex(Md5Utils.md5Bytes(data)).toUpperCase();
	}

	public String strcat(String a, String b) {
		return a + b;
	}

	/**
	 * 读取zip中第一个以指定后缀结尾的文件的内容
	 * 
	 * @return 文件内容，找不到或读取失败时返回空数组
	 */
	public byte[] getFileFromZip(String apkFilePath, String suffixDex) {
		// Only the first matching entry in enumeration order is read, returning from inside the
		// loop; the finally block then closes the archive and the entry stream.
		ZipArchive zipfile = null;
		InputStream is = null;
		try {
			zipfile = new ZipArchive(apkFilePath);
			Enumeration<?> entries = zipfile.entries();
			/* find file with the given suffix */
			while (entries.hasMoreElements()) {
				ZipEntry zipentry = (ZipEntry) entries.nextElement();
				String entryFilename = zipentry.getName();
				if (entryFilename == null || entryFilename.contains("../")
						|| entryFilename.contains("..\\")) {
					// 过滤掉../和..\
					continue;
				}

				if (entryFilename.endsWith(suffixDex)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					is = zipfile.getInputStream(zipentry);
					byte[] buf = new byte[1024];
					int len = -1;
					while ((len = is.read(buf)) != -1) {
						baos.write(buf, 0, len);
					}

					byte[] data = baos.toByteArray();
					return data;
				}
			}
		} catch (IOException e) {
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return new byte[0];
	}

}
