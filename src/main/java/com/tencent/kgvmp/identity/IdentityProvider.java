/*
 * Returns device identifiers, debug data and collected data from a native library as strings,
 * using negative numeric strings instead of exceptions to report failure. Each public getter runs
 * the same gates (library loaded, context present, feature flag on) before fetching a raw id. That
 * id is cached for the process in a static field under the class lock, and it must be exactly 66
 * characters. The UID and XID getters also store the id without its first two characters in
 * KeyValueStore. The plain getters return the full id, the Value variants return the stored tail,
 * and the prefix helpers return leading characters of the full id.
 */
package com.tencent.kgvmp.identity;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.tencent.kgvmp.TGPANative;
import com.tencent.kgvmp.report.FeatureFlags;
import com.tencent.kgvmp.util.AppContext;
import com.tencent.kgvmp.util.KeyValueStore;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.kgvmp.util.PermissionUtil;

public class IdentityProvider {

  private static String uidCache;
  private static String xidCache;

  /**
   * 获取调试信息。
   */
  public static synchronized String getDebugInfo() {
    if (!TGPANative.tryLoadLibrary()) {
      return "-9";
    }

    if (!isDebugReady()) {
      return "-13";
    }

    String debugInfo = TGPANative.dbg();
    if (debugInfo == null) {
      return "-11";
    }

    return debugInfo;
  }

  /**
   * Checks the flag before the context, unlike the id getters, so a missing context with
   * collection disabled returns "-13", not "-10". Unlike getDebugInfo, it is not synchronized.
   */
  public static String queryByType(int type) {
    if (!TGPANative.tryLoadLibrary()) {
      return "-9";
    }

    if (!isCollectReady()) {
      return "-13";
    }

    if (AppContext.getContext() == null) {
      return "-10";
    }

    String ret = TGPANative.goa(AppContext.getContext(), type);
    if (ret == null) {
      return "-11";
    }

    return ret;
  }

  /**
   * The cache is filled only by a non-null native result, so a null is retried on the next call.
   */
  private static synchronized String getDeviceId(Context context) {
    // Below API 21 with phone state permission the XID is used instead
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && PermissionUtil.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
      return getDeviceXid(context);
    } else {
      if (uidCache == null) {
        uidCache = TGPANative.yje(context);
      }
      return uidCache;
    }
  }

  /**
   * 获取UID，并保存去掉前两位后的UID。
   *
   * @return uid
   */
  public static String getUid() {

    if (!TGPANative.tryLoadLibrary()) {
      return "-9";
    }

    if (AppContext.getContext() == null) {
      return "-10";
    }

    if (!isUidEnabled()) {
      return "-13";
    }

    String uid = getDeviceId(AppContext.getContext());
    if (uid == null) {
      return "-11";
    }

    // A 66-character id is stored as its 64-character tail, but the full id is returned.
    if (uid.length() != 66) {
      Logger2.log("UID length is not right, ple check! errorid: " + uid);
      return "-12";
    }

    KeyValueStore.put("UID", uid.substring(2));
    return uid;
  }

  /**
   * Uses the same class lock as getDeviceId, which calls it while holding that lock; Java locks
   * are reentrant, so the nested call does not block.
   */
  private static synchronized String getDeviceXid(Context context) {
    if (xidCache == null) {
      xidCache = TGPANative.zkf(context);
    }
    return xidCache;
  }

  public static String getUidValue() {

    if (!TGPANative.tryLoadLibrary()) {
      return "-9";
    }

    if (AppContext.getContext() == null) {
      return "-10";
    }

    if (!isUidEnabled()) {
      return "-13";
    }

    String uid = getDeviceId(AppContext.getContext());
    if (uid == null) {
      return "-11";
    }

    if (uid.length() != 66) {
      Logger2.log("UID length is not right, ple check! errorid: " + uid);
      return "-12";
    }

    // Same checks as getUid, but returns the stored 64-character tail instead of the full id.
    String uidValue = uid.substring(2);
    KeyValueStore.put("UID", uidValue);

    return uidValue;
  }

  /**
   * 获取XID，并保存去掉前两位后的XID。
   *
   * @return XID
   */
  public static String getXid() {

    if (!TGPANative.tryLoadLibrary()) {
      return "-9";
    }

    if (AppContext.getContext() == null) {
      return "-10";
    }

    if (!isXidEnabled()) {
      return "-13";
    }

    String xid = getDeviceXid(AppContext.getContext());
    if (xid == null) {
      return "-11";
    }

    // Unlike the UID path, a wrong length is not logged.
    if (xid.length() != 66) {
      return "-12";
    }

    KeyValueStore.put("XID", xid.substring(2));

    return xid;
  }

  public static String getXidValue() {

    if (!TGPANative.tryLoadLibrary()) {
      return "-9";
    }

    if (AppContext.getContext() == null) {
      return "-10";
    }

    if (!isXidEnabled()) {
      return "-13";
    }

    String xid = getDeviceXid(AppContext.getContext());
    if (xid == null) {
      return "-11";
    }

    if (xid.length() != 66) {
      return "-12";
    }

    String xidValue = xid.substring(2);
    KeyValueStore.put("XID", xidValue);

    return xidValue;
  }

  /**
   * getUid stores to KeyValueStore as a side effect. Its failure codes such as "-9" are never 66
   * characters long, so every failure becomes "-1", while "-2" only means the context was missing
   * before getUid ran. On success this returns the first character.
   */
  public static String getUidPrefix() {
    if (AppContext.getContext() == null) {
      return "-2";
    }

    String uid = getUid();
    if (uid.length() == 66) {
      return uid.substring(0, 1);
    } else {
      return "-1";
    }
  }

  /**
   * Returns the second character of the XID: an id starting "ab" gives "b", while getXidPrefix
   * gives "ab".
   */
  public static String getXidType() {
    if (AppContext.getContext() == null) {
      return "-2";
    }

    String xid = getXid();
    if (xid.length() == 66) {
      return xid.substring(1, 2);
    } else {
      return "-1";
    }
  }

  public static String getXidPrefix() {
    if (AppContext.getContext() == null) {
      return "-2";
    }

    String xid = getXid();
    if (xid.length() == 66) {
      return xid.substring(0, 2);
    } else {
      return "-1";
    }
  }

  private static boolean isUidEnabled() {
    return FeatureFlags.isUidEnabled();
  }

  private static boolean isXidEnabled() {
    return FeatureFlags.isXidEnabled();
  }

  private static boolean isDebugReady() {
    return FeatureFlags.isDebugEnabled();
  }

  private static boolean isCollectReady() {
    return FeatureFlags.isCollectEnabled();
  }
}
