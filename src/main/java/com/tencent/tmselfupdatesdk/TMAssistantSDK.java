/*
 * Declares the update API as an abstract class whose shared instance, a TMAssistantSDKImpl, is
 * created lazily by get(). It also implements the download-task, download-client and app-update
 * callback interfaces, so that same instance can act as the listener for those callbacks.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.client.listener.AppUpdateCallback;
import com.tencent.tmassistantbase.client.listener.DownloadClientListener;
import com.tencent.tmassistantbase.client.listener.DownloadTaskStateListener;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

public abstract class TMAssistantSDK implements DownloadTaskStateListener,DownloadClientListener,AppUpdateCallback
{
  /**
   * volatile lets the double-checked locking in get() hand a fully constructed instance to other
   * threads.
   */
  private static volatile TMAssistantSDK instance;

  protected TMAssistantSDK()
  {
  }

  public static TMAssistantSDK get()
  {
    // The first check, outside the lock, skips locking once the instance exists. The second check,
    // inside the lock, stops two racing threads from each creating one.
    if (instance == null)
      synchronized (TMAssistantSDK.class)
      {
        if (instance == null)
          instance = new TMAssistantSDKImpl();
      }
    return instance;
  }

  public abstract void checkAppUpdate(ArrayList<String> packageNames);

  public abstract TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo);

  public abstract void pauseAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos);

  public abstract void registerAppUpdateListener(ITMAppUpdateListener listener);

  public abstract void startAppUpdate(ArrayList<TMAppUpdateInfo> updateInfos);

  public abstract void startAppUpdateByPkg(ArrayList<String> packageNames);

  public abstract void switchEnvironment(int environment);

  public abstract void switchLog(boolean enable);

  public abstract void unRegisterAppUpdateListener(ITMAppUpdateListener listener);
}
