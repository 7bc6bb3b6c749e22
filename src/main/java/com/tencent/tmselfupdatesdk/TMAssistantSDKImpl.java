package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.GlobalConfig;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateListener;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateManager;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK behind TMAssistantSDK.get(): update checks go to ApkUpdateManager; the updates asked to
 * start or pause are kept by download url, and getAppUpdateState reports them.
 */
class TMAssistantSDKImpl extends TMAssistantSDK implements ApkUpdateListener {
    private final List<ITMAppUpdateListener> listeners = new CopyOnWriteArrayList<ITMAppUpdateListener>();
    private final Map<String, Integer> states = new ConcurrentHashMap<String, Integer>();
    private final Set<String> startWhenChecked = ConcurrentHashMap.newKeySet();

    TMAssistantSDKImpl() {
        ApkUpdateManager.getInstance().registerListener(this);
    }

    @Override
    public void checkAppUpdate(ArrayList<String> packageNames) {
        ApkUpdateManager.getInstance().checkUpdateByPackageNames(packageNames);
    }

    @Override
    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo) {
        Integer state = updateInfo == null ? null : states.get(String.valueOf(updateInfo.updateDownloadUrl));
        return state == null ? null : new TMAssistantDownloadTaskInfo(updateInfo.updateDownloadUrl, state);
    }

    @Override
    public void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        setState(updateInfos, TMAssistantDownloadTaskInfo.STATE_PAUSED);
    }

    @Override
    public void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos) {
        setState(updateInfos, TMAssistantDownloadTaskInfo.STATE_DOWNLOADING);
    }

    private void setState(List<TMAppUpdateInfo> updateInfos, int state) {
        if (updateInfos != null) {
            for (TMAppUpdateInfo info : updateInfos) {
                states.put(String.valueOf(info.updateDownloadUrl), state);
            }
        }
    }

    /** Checks the packages and starts the updates the check finds. */
    @Override
    public void startAppUpdateByPkg(ArrayList<String> packageNames) {
        if (packageNames != null) {
            startWhenChecked.addAll(packageNames);
            checkAppUpdate(packageNames);
        }
    }

    @Override
    public void onCheckUpdateFinished(int errorCode, List<TMAppUpdateInfo> updateInfos) {
        if (updateInfos == null) {
            return;
        }
        ArrayList<TMAppUpdateInfo> start = new ArrayList<TMAppUpdateInfo>();
        for (TMAppUpdateInfo info : updateInfos) {
            if (startWhenChecked.remove(info.packageName)) {
                start.add(info);
            }
        }
        startAppUpdate(start);
    }

    @Override
    public void registerAppUpdateListener(ITMAppUpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unRegisterAppUpdateListener(ITMAppUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void switchEnvironment(int environment) {
        GlobalConfig.getInstance().environment = environment;
    }

    @Override
    public void switchLog(boolean enable) {
        TMLog.enabled = enable;
    }
}
