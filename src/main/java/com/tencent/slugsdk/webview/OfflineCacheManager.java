/*
 * Keeps a local offline cache of web resources in step with a remote JSON config. init resets the
 * static state, makes the cache folder and queues the config download on a thread pool.
 * downloadFile reads the config and passes it to parseConfig, which records the wanted files,
 * queues the ones that are missing or whose hash differs, and saves a serialized url/version map.
 * Each resource is saved under a temp name and checked against its expected MD5; when the last
 * task ends, verified files are renamed over their real names. Files not listed are then deleted,
 * and the service and the cache process are stopped; all state is static and shared by the pool
 * tasks.
 */
package com.tencent.slugsdk.webview;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tencent.msdk.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineCacheManager {
    private static int maxConfigRetries = 2;    //最大重试次数
    /**
     * Incremented after every config attempt, and a retry runs only while maxConfigRetries is
     * greater than it. With the value 2, the first failure makes it 1 (2 > 1, retry) and the
     * second makes it 2, so the config is tried twice at most.
     */
    private static int configRetryCount;
    private static String configUrl;    // 从平台下载config文件的url地址
    private static String configFileName = "cacheConfig.hashmap";   // 配置文件名称
    /**
     * Real cache names, built with no suffix, for every entry of every enabled group, whether or
     * not it needs downloading; deleteUnlistedFiles keeps only these plus the config file.
     */
    private static ArrayList<String> validFileNames;
    /**
     * Only the urls queued for download; its size is the count that finishedCount must reach
     * before the final rename and cleanup run.
     */
    private static ArrayList<String> downloadUrls;
    /**
     * Maps real file name to temp file name for each download that passed the hash check; it is
     * filled by pool tasks and applied once all of them finish.
     */
    private static HashMap<String, String> renameMap;
    private static HashMap<String, String> fileVersions;    // 待下载文件url对应的md5
    /**
     * Becomes a "temp_" segment in the name, so a download lands in "<md5>_temp_app.js" while the
     * live copy stays in "<md5>_app.js".
     */
    private static String tempSuffix = "temp";   // 临时文件后缀
    /**
     * Raised once per finished download task, whether it succeeded or failed, so failures still
     * let the final step run.
     */
    private static int finishedCount; // 已经完成任务的计数
    /**
     * Null when getOfflineCachePath failed.
     */
    private static String cacheDir;
    private static String configFilePath;
    private static Context context;
    private static Service service;
    private static ThreadPoolExecutor executor;
    /**
     * 缓存初始化方法
     *
     * @param context   上下文context
     * @param service   缓存服务，结束时停止
     * @param configUrl 平台下载配置文件的url
     */
    public static void init(final Context context, Service service, final String configUrl) {
        try {
            Log.d("initX5WebViewCache", "initX5WebViewCache");
            // Clearing lists and counters lets a later init start from scratch; validFileNames and
            // downloadUrls stay null until parseConfig fills them.
            validFileNames = null;
            downloadUrls = null;
            renameMap = null;
            fileVersions = null;
            finishedCount = 0;
            configRetryCount = 0;
            OfflineCacheManager.configUrl = configUrl;
            OfflineCacheManager.context = context;
            OfflineCacheManager.service = service;
            cacheDir = getOfflineCachePath(context);
            configFilePath = cacheDir + "/" + configFileName;

            // The queue is unbounded, so it never rejects a task and the pool never grows past one
            // worker even with a maximum of six. Tasks therefore run one at a time, and the worker
            // exits after six idle seconds.
            executor = new ThreadPoolExecutor(0, 6, 6, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

            File cacheDirs = new File(cacheDir);
            // If the folder cannot be made, logException with true stops the service and the cache
            // process, and no download is started.
            if (!cacheDirs.exists()) {
                boolean isCreateSuccess = cacheDirs.mkdirs();
                if (!isCreateSuccess) {
                    String log = "cacheDirs.mkdirs Exception，创建目录失败或没权限：" + cacheDirs;
                    logException(log, true);
                    return;
                }
            }

            // This only queues the config task, so init returns at once and the rest happens on
            // the pool thread.
            downloadConfig();
        } catch (final Exception e) {
            // Any failure during setup is reported, and the cache process is ended.
            logException("initX5WebViewCache Exception:" + e.getMessage(), true);
        }
    }

    /**
     * 返回缓存文件目录路径
     */
    private static String getOfflineCachePath(final Context context) {
        try {
            // This is the app-specific external Downloads folder, with an ingameOfflinePackage
            // subfolder that holds both the config file and the cached resources.
            File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            return file + "/ingameOfflinePackage";

        } catch (Exception e) {
            // On an exception the method returns null, which then makes every path built from
            // cacheDir start with "null".
            logException("getOffLineCachePath error" + e.getMessage(), true);
        }
        return null;
    }

    /**
     * 下载文件列表
     *
     * @param fileItems 素材地址
     */
    private static void downloadFiles(final ArrayList fileItems) {
        try {
            // A null or empty list takes the else branch, which still cleans up and stops the
            // process.
            if (fileItems != null && fileItems.size() > 0) {
                // A new map is made on each call, so renames never carry over from an earlier run.
                renameMap = new HashMap<String, String>();
                for (final Object curItem : fileItems) {
                    // Entries are read through toString, so the list only needs to hold url
                    // strings.
                    final String url = curItem.toString();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                logEvent("downloadFileItem：", url);
                                logEvent("downloadFileitems：", "curTime-downloadFileitems");
                                // Writes the body to the temp name; the real file is not touched
                                // until the final step.
                                boolean success = downloadFile(url, "source");
                                // Counted before the hash check, so a file that downloads but
                                // fails the check still counts toward the total.
                                finishedCount++;
                                String realName = buildCacheFileName(url, null);
                                String tempName = buildCacheFileName(url, tempSuffix);
                                // The expected hash comes from fileVersions; a missing entry gives
                                // null, and matchesVersion then returns false, so the file is
                                // treated as a failure.
                                if (success && !matchesVersion(cacheDir + "/" + tempName,
                                        fileVersions != null ? fileVersions.get(url) : null)) {
                                    logEvent("md5File-mismatch：", url);
                                    success = false;
                                }
                                if (success) {
                                    // Only files that downloaded and verified are recorded for
                                    // renaming.
                                    renameMap.put(realName, tempName);
                                } else {
                                    // 当前文件下载失败了
                                    deleteFile(cacheDir + "/" + realName);
                                    deleteFile(cacheDir + "/" + tempName);
                                    logEvent("downloadFileFailed：", url);
                                }
                                // Only the task that brings the count up to the number of queued
                                // urls runs this block; with 3 urls, the third finished task sees
                                // 3 >= 3.
                                if (finishedCount >= downloadUrls.size()) {
                                    // 已经下载完成，清理异常的文件
                                    logEvent("downloadSourceend：", "curTime-downloadSourceend");
                                    // shutdown stops the pool from accepting new tasks; tasks
                                    // already queued still run.
                                    executor.shutdown();
                                    logEvent("downloadSuccessFileName：", renameMap.toString());

                                    // The real file is deleted before the rename so that the
                                    // target path is free for renameTo.
                                    for (Map.Entry<String, String> headEntry : renameMap.entrySet()) {
                                        String realFilePath = cacheDir + "/" + headEntry.getKey();
                                        String tempFilePath = cacheDir + "/" + headEntry.getValue();
                                        deleteFile(realFilePath);
                                        renameFile(tempFilePath, realFilePath);
                                    }

                                    // This runs after the renames. Temp names are never in
                                    // validFileNames, so leftover temp files are removed here
                                    // along with files dropped from the config.
                                    deleteUnlistedFiles();
                                    Log.d("initCacheTime2", "curTime-end: " + System.currentTimeMillis());
                                    killCacheProcess();
                                }
                            } catch (Exception e) {
                                logException("downloadSource runable error: " + e.getMessage() + "; url:" + url, false);
                            }
                        }
                    };
                    executor.execute(runnable);
                }
            } else {
                // The config listed nothing new to fetch, but stale and unlisted files are still
                // cleared before stopping.
                executor.shutdown();
                //没有可下载的数据，删除非法的文件
                deleteUnlistedFiles();
                killCacheProcess();
            }
        } catch (Exception e) {
            String log = "downloadSource error" + e.getMessage();
            logException(log, true);
        }
    }

    /**
     * 删除不合法的文件
     */
    private static void deleteUnlistedFiles() {
        try {
            // A null result means the folder path was empty or the folder does not exist, and
            // nothing is deleted.
            ArrayList<String> fileNamesInCacheDir = listFileNames(cacheDir);
            if (fileNamesInCacheDir != null && fileNamesInCacheDir.size() > 0) {
                for (Object eachFileName : fileNamesInCacheDir) {
                    String curFileName = eachFileName.toString();
                    // The saved config file is not one of the listed names, so it is skipped
                    // explicitly to keep it.
                    if (curFileName.equals(configFileName)) {
                        continue;
                    }
                    // validFileNames is set by parseConfig, which runs before every path that
                    // reaches here.
                    if (!validFileNames.contains(curFileName)) {
                        deleteFile(cacheDir + "/" + curFileName);
                    }
                }
            }
        } catch (Exception e) {
            String log = "deleteFileNotInCacheList error" + e.getMessage();
            logException(log, false);
        }
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 返回进程名
     */
    private static String getCurrentProcessName(Context context) {
        // Returns the empty string when no running process matches this pid or the lookup throws.
        String currentProcName = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Finds this process by comparing each running process's pid with this process's own
            // pid.
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : am.getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    currentProcName = runningAppProcessInfo.processName;
                }
            }
        } catch (Exception e) {
            String log = "getprocessName error" + e.getMessage();
            logException(log, false);
        }
        return currentProcName;
    }

    /**
     * 结束缓存进程
     */
    private static void killCacheProcess() {
        try {
            logEvent("killProcessAndServer", "killProcessAndServer");
            //如果缓存服务存在，结束缓存服务
            if (service != null) {
                // Stops the cache service first, so it also ends in the case where the process is
                // not killed.
                service.stopSelf();
            }
            String processName = getCurrentProcessName(context);
            if (!isEmptyString(processName)) {
                // The process is killed only when its name contains "ingame_inner_webview_cache";
                // in any other process only the service is stopped.
                if (processName.indexOf("ingame_inner_webview_cache") > -1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        } catch (Exception e) {
            String log = "killProcessAndServer error" + e.getMessage();
            // Only logs here, so no report thread is started from inside the stop path.
            Logger.e("--Exception--", log);
        }
    }

    /**
     * Logs at once, then sends the report on a new thread so the caller does not wait on the
     * network. When killProcess is true, killCacheProcess runs only after sendReport returns, so
     * the report goes out before the process can die.
     */
    private static void logException(final String message, final boolean killProcess) {
        Logger.e("--Exception--", message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上报异常信息
                SentryReporter.sendReport(message, "", "");

                //异常的时候，结束子进程
                if (killProcess) {
                    killCacheProcess();
                }
            }
        }).start();
    }

    /**
     * 解析配置文件
     *
     * @param jsonObj 配置文件JSONObject
     */
    private static void parseConfig(JSONObject jsonObj) {
        try {
            // Keyed by the real cache file name, each value holding that file's url and version;
            // this map is what gets serialized as the saved config.
            HashMap<String, HashMap<String, String>> remoteAllSourceUrls = new HashMap<String, HashMap<String, String>>();
            String curConfigPath = cacheDir + "/" + configFileName;
            // getBoolean throws if enableCache is absent; the catch then deletes the saved config
            // and stops the process.
            boolean enableCache = jsonObj.getBoolean("enableCache");
            String maxAge = null;
            if (jsonObj.has("maxAge")) {
                int maxAgeInt = jsonObj.getInt("maxAge");
                // Stored as a string, e.g. 3600 becomes "3600", because it is saved with
                // putString.
                maxAge = "" + maxAgeInt;//没有考虑小于0的情况
            }
            // When the cache is disabled, only the saved config is removed. Cached files stay, no
            // download or cleanup runs, and the service is stopped.
            if (!enableCache) {
                deleteFile(curConfigPath);
                executor.shutdown();
                killCacheProcess();
                return;
            }

            if (maxAge != null && context != null) {
                // commit writes synchronously, so the value is on disk before the process may be
                // killed later.
                SharedPreferences fsp = context.getSharedPreferences("X5WebViewOfflineCacheCore", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fsp.edit();
                editor.putString("maxAge", maxAge);
                editor.commit();

            }

            // Fresh collections replace any from an earlier parse, so only this config decides
            // what is wanted.
            downloadUrls = new ArrayList<String>();
            validFileNames = new ArrayList<String>();
            fileVersions = new HashMap<String, String>();

            // Every top-level value that is a JSONObject is treated as a group of files; plain
            // values such as enableCache and maxAge are skipped by the instanceof check.
            Iterator iterator = jsonObj.keys();
            String key = null;
            Object value = null;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                value = jsonObj.get(key);
                if (value instanceof JSONObject) {
                    //默认enableCache是true，允许缓存不需要设置
                    boolean addEnableCache = true;
                    // A group is enabled unless it sets its own enableCache to false.
                    if (((JSONObject) value).has("enableCache")) {
                        addEnableCache = ((JSONObject) value).getBoolean("enableCache");
                    }
                    // A skipped group's files never enter validFileNames, so deleteUnlistedFiles
                    // later removes any copies already cached.
                    if (!addEnableCache) {
                        continue;
                    }
                    // "list", "url" and "version" are required; a missing one throws and sends the
                    // whole config to the catch.
                    JSONArray listArray = ((JSONObject) value).getJSONArray("list");
                    int size = listArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject fileObject = listArray.getJSONObject(i);
                        String url = fileObject.getString("url");
                        String md5 = fileObject.getString("version");
                        // An empty suffix gives the same name as null, with no temp segment.
                        String outFileName = buildCacheFileName(url, "");
                        String outFilePath = cacheDir + "/" + outFileName;
                        // Added even when the file is already valid, so files that do not need a
                        // new download are not deleted.
                        validFileNames.add(outFileName);
                        logEvent("md5File-getFileMd51:", outFilePath);
                        // A file is fetched again when it is missing or its hash differs,
                        // ignoring case as matchesVersion does. If hashing fails (null), the
                        // existing file is kept.
                        if (!fileExists(outFilePath) || (fileMd5(outFilePath) != null && !fileMd5(outFilePath).equalsIgnoreCase(md5))) {
                            // 破损或者文件不存在需要重新下载
                            logEvent("md5File-getFileMd5:", outFilePath);
                            // Only files that need fetching are queued, each with the version that
                            // downloadFiles checks against.
                            downloadUrls.add(url);
                            fileVersions.put(url, md5);
                        }
                        HashMap<String, String> fileUrlAndVersion = new HashMap<String, String>();
                        fileUrlAndVersion.put("url", url);
                        fileUrlAndVersion.put("version", md5);
                        // The same url in two groups yields the same key, so the later entry
                        // overwrites the earlier one.
                        remoteAllSourceUrls.put(outFileName, fileUrlAndVersion);
                    }
                }
            }
            //将新下载的配置写入文件
            logEvent("downloadSourcebegin：", "curTime-downloadSourcebegin");
            // The new map is saved before any download starts, replacing the previous config file.
            writeObjectToFile(curConfigPath, remoteAllSourceUrls);
            // Passes the queue-needed list; an empty list goes straight to cleanup and stop.
            downloadFiles(downloadUrls);
        } catch (Exception e) {
            Log.d("parseConfig error", e.getMessage());
            // A config that fails to parse is not kept on disk.
            deleteFile(configFilePath);
            logException("parseConfig error" + e.getMessage(), true);
        }
    }

    /**
     * 分析文件是否存在
     *
     * @param filePath 文件路径
     * @return 是否存在
     */
    private static boolean fileExists(String filePath) {
        try {
            // An empty path gives false; a null path throws, is caught and logged, and also gives
            // false.
            if (!filePath.equals("")) {
                File file = new File(filePath);
                return file.exists();
            }
        } catch (Exception e) {
            String log = "fileIsExist error" + e.getMessage() + "; url:" + filePath;
            logException(log, false);
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     * @return 是否删除成功
     */
    private static boolean deleteFile(String filePath) {
        try {
            // Returns false both when the file does not exist and when the delete fails.
            if (!filePath.equals("")) {
                File file = new File(filePath);
                if (file.exists()) {
                    return file.delete();
                }
            }
        } catch (Exception e) {
            String log = "deleteFile error" + e.getMessage() + "; url:" + filePath;
            logException(log, false);
        }
        return false;
    }

    /**
     * 重命名文件
     *
     * @param oldPath 原始路径
     * @param newPath 目标路径
     */
    private static void renameFile(String oldPath, String newPath) {
        try {
            if (isEmptyString(oldPath) || isEmptyString(newPath)) {
                return;
            }
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            // The boolean from renameTo is not checked, so a failed rename leaves the temp file,
            // which the later cleanup then deletes.
            oldFile.renameTo(newFile);
        } catch (Exception e) {
            String log = "renameFile error" + e.getMessage() + "; url:" + newPath;
            logException(log, false);
        }
    }

    /**
     * 获取文件夹内所有的文件名
     *
     * @param dirPath 文件夹路径
     * @return 目录下所有的文件名
     */
    private static ArrayList<String> listFileNames(String dirPath) {
        ArrayList<String> fileNameList = new ArrayList<String>();
        try {
            // Null signals an empty path or a missing folder, while an existing but empty folder
            // gives an empty list.
            if (isEmptyString(dirPath)) {
                return null;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                return null;
            }
            File[] filesPath = dir.listFiles();
            // listFiles returns null on an I/O error, which is treated as an empty folder here.
            int size = filesPath == null ? 0 : filesPath.length;
            for (int i = 0; i < size; i++) {
                fileNameList.add(filesPath[i].getName());
            }
            return fileNameList;
        } catch (Exception e) {
            String log = "getDirFileName error" + e.getMessage() + "; url:" + dirPath;
            logException(log, false);
        }
        return null;
    }

    /**
     * 对象写入到文件
     *
     * @param filePath      文件路径
     * @param objectToWrite 被写到文件的对象
     */
    private static void writeObjectToFile(String filePath, Object objectToWrite) {
        try {
            File curConfigFile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(curConfigFile);
            // Uses Java serialization, so the file holds a serialized HashMap of HashMaps of
            // strings, not JSON.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(objectToWrite);
            oos.flush();
            oos.close();
            fos.close();
        } catch (Exception e) {
            String log = "writeMapToFile error" + e.getMessage() + "; url:" + filePath;
            logException(log, false);
        }
    }

    /**
     * 字符串为null或为空
     *
     * @param str 需要判空的字符串
     * @return 返回是否为空
     */
    private static boolean isEmptyString(String str) {
        // Null and "" both count as empty.
        boolean isEmpty = true;
        if (str == null) {
            return isEmpty;
        }
        try {
            if (!str.equals("")) {
                isEmpty = false;
            }
        } catch (Exception e) {
            String log = "strIsEmpty error" + e.getMessage();
            logException(log, false);
            return false;
        }
        return isEmpty;
    }

    /**
     * 下载配置文件，如失败则重试，超过最大重试次数则删除本地配置文件
     */
    private static void downloadConfig() {
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("configDownLoadUrl", "run: " + configUrl);
                        boolean success = downloadFile(configUrl, "config");
                        // Counted after each attempt, so the check below sees how many tries have
                        // been made so far.
                        configRetryCount++;
                        if (!success) {
                            // 当前文件下载失败了
                            if (maxConfigRetries > configRetryCount) {
                                // 没有达到最大重试次数，继续下载
                                downloadConfig();
                            } else {
                                //清空已失败的文件
                                Log.d("configDownLoadUrl", "configPath: " + configFilePath);
                                // After the last failed try, the saved config is removed and
                                // logException stops the process.
                                deleteFile(configFilePath);
                                String log = "配置文件下载失败超过最大重试次数，已下载次数：" + configRetryCount;
                                logException(log, true);
                            }
                        }
                    } catch (Exception e) {
                        logException("runnableConfig Exception: " + e.getMessage(), false);
                    }
                }
            };
            // The config download runs on the pool thread, so parseConfig and the queuing of
            // resource downloads also run there.
            executor.execute(runnable);
        } catch (Exception e) {
            String log = "downloadConfig failed! " + e.getMessage();
            logException(log, false);
        }
    }

    /**
     * 根据url地址，返回文件名称
     *
     * @param url 文件url
     * @return 文件名
     */
    private static String getFileNameFromUrl(String url) {
        try {
            if (isEmptyString(url)) {
                return null;
            }
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            int lastIndexOfChar = path.lastIndexOf("/");
            if (lastIndexOfChar > -1) {
                return path.substring(lastIndexOfChar + 1);
            }
        } catch (Exception e) {
            String log = "getFileName error! " + e.getMessage() + "; url:" + url;
            logException(log, false);
        }
        return null;
    }

    /**
     * 构建为缓存的文件名称
     *
     * @param url    文件url
     * @param suffix 后缀
     * @return 缓存文件名称
     */
    private static String buildCacheFileName(String url, String suffix) {
        String md5FileName = "";
        try {
            // An empty url gives ""; a null url throws, and the catch also returns "".
            if (url.equals("")) {
                return md5FileName;
            }

            String extraSuffix = "";
            // A non-empty suffix adds a segment; "temp" becomes "temp_".
            if (suffix != null && !suffix.equals("")) {
                extraSuffix = suffix + "_";
            }

            int queryBeginIdx = url.indexOf("?");
            // The query is dropped before hashing, so "app.js?v=1" and "app.js?v=2" map to the
            // same cache file.
            if (queryBeginIdx > -1) {
                // 去除问号以后的url参数
                url = url.substring(0, queryBeginIdx);
            }
            md5FileName = md5String(url) + "_" + extraSuffix + getFileNameFromUrl(url);
        } catch (Exception e) {
            String log = "getMd5FileName error! " + e.getMessage() + "; url:" + url;
            logException(log, false);
        }
        return md5FileName;
    }

    /**
     * 下载文件，配置文件直接解析，其他文件保存为临时文件
     *
     * @param urlString 文件URL地址
     * @param type      文件类型，"config"为配置文件
     */
    private static boolean downloadFile(final String urlString, String type) {
        try {
            Log.d("downloadFile url", "downloadFile: " + urlString);
            if (urlString.equals("")) {
                return false;
            }
            logEvent("downloadFileTime", "url: " + urlString + "; curTime-startTime");
            // 构造URL
            String localFileName = buildCacheFileName(urlString, tempSuffix);
            URL url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connect and read each time out after 2000 ms, which then counts as a failed
            // download.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            conn.setUseCaches(false);

            // 打开连接
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200 is reported and treated as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                SentryReporter.sendReport("download file failed", code + "", urlString);
                conn.disconnect();
                return false;
            }
            // 输入流
            InputStream inputStream = conn.getInputStream();
            // A null stream is reported and counted as a failure.
            if (inputStream == null) {
                SentryReporter.sendReport("stream is null", code + "", urlString);
                return false;
            }
            // The config is parsed in memory and never written under the temp name.
            if (type.equals("config")) {
                try {
                    logEvent("downloadConfig", "downloadConfig");
                    InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader br = new BufferedReader(streamReader);
                    String line;
                    StringBuffer buffer = new StringBuffer();
                    // readLine drops the line breaks, which does not change how the JSON is
                    // parsed.
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    br.close();
                    streamReader.close();
                    inputStream.close();
                    JSONObject configJsonObject = new JSONObject(buffer.toString());
                    // parseConfig catches its own errors, so true here means the body was read and
                    // parsed as JSON.
                    parseConfig(configJsonObject);
                    return true;
                } catch (Exception e) {
                    inputStream.close();
                    String log = "read config error" + e.getMessage() + "; url:" + urlString;
                    logException(log, false);
                    return false;
                }

            }
            // 文件保存位置
            FileOutputStream fos = new FileOutputStream(cacheDir + "/" + localFileName);
            byte[] buf = new byte[1024];
            int ch;
            int sourceSize = 0;
            try {
                while ((ch = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, ch);
                    // The byte total is used only for the size log.
                    sourceSize += ch;
                }
            } finally {
                fos.close();
                inputStream.close();
            }
            logEvent("DOWNLOADSize", "url: " + urlString + "; download size:" + sourceSize);
            logEvent("downloadFileTime", "url: " + urlString + "; curTime-endTime=");
        } catch (Exception e) {
            String log = "downloadFile is Error: " + e.getMessage() + "; url:" + urlString;
            logException(log, false);
            return false;
        }
        return true;
    }

    /**
     * 字符串md5转换
     *
     * @param str 字符串
     * @return md5值
     */
    private static String md5String(String str) {
        // An empty string gives null, so a file name built from it begins with "null".
        if (str.equals("")) {
            return null;
        }
        try {
            // 返回实现指定摘要算法的 MessageDigest 对象。
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要。
            md.update(str.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuilder buf = new StringBuilder("");
            // Each byte becomes two lowercase hex digits: -1 is shifted to 255 and gives "ff", and
            // 10 gets a leading zero and gives "0a".
            for (byte aB : b) {
                i = aB;
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            String log = "md5 string error" + e.getMessage();
            logException(log, false);
        }
        return null;
    }

    /**
     * 获取文件md5
     *
     * @param filePath 文件路径
     * @return 文件md5值
     */
    private static String fileMd5(String filePath) {
        try {
            // 返回实现指定摘要算法的 MessageDigest 对象。
            MessageDigest md = MessageDigest.getInstance("md5");
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int length;
            // The file is read in 1024-byte chunks, so large files are hashed without loading them
            // whole.
            while ((length = fileInputStream.read(bytes)) != -1) {
                md.update(bytes, 0, length);
            }
            byte[] b = md.digest();
            StringBuilder buf = new StringBuilder();
            int i;
            for (byte aB : b) {
                i = aB;
                // Same byte-to-hex rule as md5String, giving 32 lowercase hex characters for a
                // 16-byte digest.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0" + Integer.toHexString(i));
                } else {
                    buf.append(Integer.toHexString(i));
                }
            }
            fileInputStream.close();
            return buf.toString();// 32位十六进制字符串
        } catch (Exception e) {
            String log = "getFileMd5 error," + e.getMessage() + "; url:" + filePath;
            logException(log, false);
            // A missing or unreadable file is logged and gives null.
            return null;
        }

    }

    /**
     * 校验文件md5是否与配置中的版本一致
     *
     * @param filePath    文件路径
     * @param expectedMd5 配置中的md5
     * @return 是否一致
     */
    private static boolean matchesVersion(String filePath, String expectedMd5) {
        // With no expected version, no file can match.
        if (expectedMd5 == null) {
            return false;
        }
        String actualMd5 = fileMd5(filePath);
        // Case is ignored, so an upper-case version in the config still matches the lower-case hex
        // from fileMd5.
        return actualMd5 != null && actualMd5.equalsIgnoreCase(expectedMd5);
    }

    // 事件日志输出已关闭
    private static void logEvent(String event, String value) {
    }
}
