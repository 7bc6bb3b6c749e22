/*
 * Singleton bridging the SDK to SecNative for ticket handling: it decodes ST and skey bytes as
 * UTF-8 for native update, delegates ticket clearing and the app key, and tells callers whether a
 * request class is in the directly sendable set. It also lists selected entry names from the app's
 * own APK for the init and auth requests. The only shared data is the static class list.
 */
package com.tencent.bs.network.sec;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.network.codec.zip.ZipArchive;
import com.tencent.bs.network.jce.AuthFileItem;
import com.tencent.bs.network.jce.AuthSdkReq;
import com.tencent.bs.network.jce.InitializeSdkReq;
import com.tencent.bs.util.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

/**
 * 管理ticket的更新和清除，以及认证所需的文件列表
 * 
 */
public class SecManager {

	/**
	 * 可以直接发送的类型
	 */
	private static ArrayList<Class<? extends JceStruct>> supportedStructs = new ArrayList<Class<? extends JceStruct>>();
	static {
		supportedStructs.add(InitializeSdkReq.class);
		supportedStructs.add(AuthSdkReq.class);
	}

	private static volatile SecManager instance;

	public static SecManager getInstance() {
		if (instance == null) {
			synchronized (SecManager.class) {
				if (instance == null) {
					instance = new SecManager();
				}
			}
		}
		return instance;
	}

	private SecManager() {
	}

	/**
	 * 更新ST和skey
	 * 
	 * @param ST
	 * @param skey
	 */
	public void updateSecurity(byte[] ST, final byte[] skey) {

		String key = null;
		try {
			key = new String(skey, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty skey string makes the whole update a no-op, so ST is never decoded.
		if (TextUtils.isEmpty(key)) {
			return;
		}
		String keyName = null;
		try {
			keyName = new String(ST, "utf-8");
			SecNative.get().update(keyName, key);
		} catch (UnsupportedEncodingException e) {
			Logger2.e("SecManager_", ">JniInterface.get().update failed!"
					+ e.getMessage());
		}

	}

	/**
	 * 是否可以直接发送
	 * 
	 * @param request
	 * @return
	 */
	public boolean canSendDirectly(JceStruct request) {

		if (request == null) {
			return false;
		}
		boolean result = supportedStructs.contains(request.getClass());
		Logger2.i("SecManager_", "request:" + request.getClass()
				+ ", canSendDirectly:" + result);
		return result;
	}

	/**
	 * 获取当前apk中META-INF下、AndroidManifest以及dex文件的文件名
	 * 
	 * @return ArrayList<AuthFileItem>
	 */
	public ArrayList<AuthFileItem> getApkFileNames() {

		ArrayList<AuthFileItem> fileItems = new ArrayList<AuthFileItem>();

		// sourceDir is the installed APK's path, opened as a zip archive; only entry names are
		// collected, never contents.
		String currSourceDir = SdkContext.getInstance().getContext()
				.getApplicationInfo().sourceDir;
		ZipArchive zipfile = null;
		try {
			zipfile = new ZipArchive(currSourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry zipentry = (ZipEntry) entries.nextElement();
				String entryFilename = zipentry.getName();
				if (entryFilename == null || entryFilename.contains("../")
						|| entryFilename.contains("..\\")) {
					continue;
				}
				// Example: META-INF/CERT.RSA, AndroidManifest.xml and classes2.dex are kept while
				// res/layout/main.xml is not; a name need only end in the letters dex.
				if (entryFilename.startsWith("META-INF/")||
			            entryFilename.contains("AndroidManifest")||
			            entryFilename.endsWith("dex")){
					AuthFileItem item = new AuthFileItem();
					item.fileName = entryFilename;
					fileItems.add(item);
					
					Logger2.i("InitEngine", "[getApkContainsFileName] entryName:"+item.fileName);
					
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileItems;
	}


	/**
	 * 清除ticket数据
	 * 
	 */
	public void clearTicket() {
		SecNative.get().clearTicket();
	}

	/**
	 * 获取appKey
	 * @return
	 */
	public String getAppKey() {
		return SecNative.get().getAppKey();
	}

}
