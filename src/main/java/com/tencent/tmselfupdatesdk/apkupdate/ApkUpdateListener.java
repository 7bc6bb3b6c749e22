/*
 * Receives an update check's result; when a check fails, updateInfos is null and errorCode carries
 * the error.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.List;

/** Result of an update check: errorCode 0 and the update information of each package that has one. */
public interface ApkUpdateListener {
    void onCheckUpdateFinished(int errorCode, List<TMAppUpdateInfo> updateInfos);
}
