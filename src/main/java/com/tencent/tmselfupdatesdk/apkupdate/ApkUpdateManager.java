/*
 * Drives self-update for installed apps. init hands the application context to the networking,
 * context, config and patch singletons and starts the service manager. checkUpdateByPackageNames
 * turns package names into request parameters and posts them as a message to
 * ApkUpdateMessageHandler, whose listeners are added through registerListener. startPatchByPackage
 * finds an installed APK's file, and patchNewApkByPath starts a patch task that builds a new APK
 * from it. init should run first, because startPatchByPackage takes its PackageManager from
 * NetworkManager's context, which init supplies.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;

import com.tencent.apkpatch.core.ApkPatchManager;
import com.tencent.apkpatch.core.PatchTask;
import com.tencent.apkpatch.core.PatchTaskManager;
import com.tencent.apkpatch.core.data.PatchFileInfo;
import com.tencent.tmassistantbase.network.NetworkManager;
import com.tencent.tmassistantbase.service.ServiceManager;
import com.tencent.tmassistantbase.util.ContextUtil;
import com.tencent.tmassistantbase.util.GlobalConfig;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApkUpdateManager
{
  private static ApkUpdateManager instance;
  private PatchTaskManager taskManager = null;

  /**
   * Lazily created single instance; the method is synchronized so concurrent first calls get the
   * same object.
   */
  public static synchronized ApkUpdateManager getInstance()
  {
    if (instance == null)
      instance = new ApkUpdateManager();
    return instance;
  }

  public void checkUpdateByPackageNames(List<String> packageNames)
  {
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
    // Null or empty input returns without posting any message.
    if ((packageNames == null) || (packageNames.size() <= 0))
    {
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList == null || packageNameList.size() <= 0");
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
      return;
    }
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList.size: " + packageNames.size());
    ArrayList<ApkUpdateParam> updateParams = new ArrayList<ApkUpdateParam>();
    StringBuilder builder = new StringBuilder();
    Iterator<String> iterator = packageNames.iterator();
    // Each name becomes an ApkUpdateParam with both numeric fields set to 0. For example, ["a",
    // "b"] yields two params and logs "a;b;", and the whole list is sent once the iterator is
    // exhausted.
    while (true)
    {
      if (!iterator.hasNext())
      {
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "packageNameList: " + builder.toString());
        sendGetApkInfoMessage(updateParams);
        TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
        return;
      }
      String packageName = iterator.next();
      updateParams.add(new ApkUpdateParam(packageName, 0, 0));
      builder.append(packageName);
      builder.append(";");
    }
  }

  public void init(Context context)
  {
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
    if (context == null)
    {
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "appContext is null");
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
      return;
    }
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "appContext:" + context);
    NetworkManager.getInstance().init(context);
    ContextUtil.getInstance().init(context);
    GlobalConfig.getInstance().init(context);
    ApkPatchManager.getInstance().init(context);
    // GlobalConfig was initialised above, before its storage path and debug mode are read here for
    // the patch manager.
    ApkPatchManager.getInstance().setStoragePath(GlobalConfig.getInstance().getStoragePath());
    ApkPatchManager.getInstance().setDebugMode(GlobalConfig.getInstance().debugMode);
    ApkPatchManager.getInstance().setLogEnabled(true, TMLog.isWriteLogToFile);
    ServiceManager.getInstance().start();
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
  }

  /**
   * Builds a PatchTask from the old APK at path, the patch file and the target newApkPath, then
   * starts it. Afterwards it records the patch file's size (0 if the file is absent) as both
   * lengths on the same PatchFileInfo, and returns 0 in every case.
   */
  public int patchNewApkByPath(String path, String patchPath, String newApkPath, TMAppUpdateInfo updateInfo)
  {
    PatchFileInfo patchFileInfo = new PatchFileInfo(patchPath);
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "<patchNewApkByTMAPath> start build new apk: ApkPatchManager.getInstance().startTask(patchTask)");
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "path=" + path + ". patchPath=" + patchPath + ". newGenApkPath=" + newApkPath + ". updateDownloadUrl=" + updateInfo.updateDownloadUrl + ". patchAlgorithm=" + (int) updateInfo.patchAlgorithm);
    PatchTask patchTask = new PatchTask(updateInfo.updateDownloadUrl, path, patchFileInfo, newApkPath, updateInfo.patchAlgorithm, null);
    ApkPatchManager.getInstance().startTask(patchTask);
    long length = 0L;
    File patchFile = new File(patchPath);
    if (patchFile.exists())
    {
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "patchFile.length = " + patchFile.length());
      length = patchFile.length();
    }
    patchFileInfo.setLength(length, length);
    return 0;
  }

  /**
   * Null listeners are ignored; the others are stored on ApkUpdateMessageHandler, not on this
   * class.
   */
  public void registerListener(ApkUpdateListener listener)
  {
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
    if (listener == null)
    {
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "listener == null");
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
      return;
    }
    ApkUpdateMessageHandler.getInstance().addListener(listener);
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
  }

  public void release()
  {
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
    NetworkManager.getInstance().release();
    ApkUpdateMessageHandler.getInstance().release();
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
  }

  /**
   * Passes the list to ApkUpdateMessageHandler through its message queue, with what set to
   * MSG_GET_APK_INFO and obj set to the list itself. The handler therefore gets the very list
   * object the caller passed. Null or empty lists are dropped.
   */
  public void sendGetApkInfoMessage(List<ApkUpdateParam> updateParams)
  {
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "enter");
    if ((updateParams == null) || (updateParams.size() <= 0))
    {
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "updateParamList == null || updateParamList.size() <= 0");
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
      return;
    }
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "updateParamList size: " + updateParams.size());
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "send Message ApkUpdateMessageHandler.GetApkInfo ");
    Message message = ApkUpdateMessageHandler.getInstance().obtainMessage();
    message.what = ApkUpdateMessageHandler.MSG_GET_APK_INFO;
    message.obj = updateParams;
    // sendToTarget enqueues the message on the handler's Looper, and this method returns without
    // waiting for it to be handled.
    message.sendToTarget();
    TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
  }

  /**
   * Returns -1 when the package is not installed or its info is null, and otherwise the result of
   * patchNewApkByPath, which is 0.
   */
  public int startPatchByPackage(String packageName, String patchPath, String newApkPath, TMAppUpdateInfo updateInfo)
  {
    PackageManager packageManager = NetworkManager.getInstance().getContext().getPackageManager();
    PackageInfo packageInfo;
    try
    {
      packageInfo = packageManager.getPackageInfo(packageName, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      TMLog.e("TMSelfUpdate_ApkUpdateManager", "exception: ", e);
      return -1;
    }
    if (packageInfo == null)
    {
      TMLog.i("TMSelfUpdate_ApkUpdateManager", "exit");
      return -1;
    }
    // sourceDir is the path of the installed APK, used as the old file the patch is applied to.
    return patchNewApkByPath(packageInfo.applicationInfo.sourceDir, patchPath, newApkPath, updateInfo);
  }
}
