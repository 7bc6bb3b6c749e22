/*
 * A process-wide singleton that drives a network-measurement SDK. init or initByXid stores the
 * application context, builds server URLs from the host package name, raises logging if a marker
 * file exists, starts reporting and seeds the task list with an AutoInitTask; init also loads the
 * cloud control config from a local file or an HTTP POST. That config gates start/stop, callback
 * registration, the local task API and the local monitor. start registers the base-station and
 * network-change listeners and runs one worker thread that executes pending tasks one at a time.
 * The detect methods, localTaskApi and the latency monitor run probes on their own threads, answer
 * through callbacks and report through ReportBase.report2Tdm.
 */
package com.tencent.gcloud.transceivertool;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.gcloud.transceivertool.command.AutoTask.AutoInitTask;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.json.CCControlConfig;
import com.tencent.gcloud.transceivertool.json.CCLocalTaskParam;
import com.tencent.gcloud.transceivertool.local.CustomPipe;
import com.tencent.gcloud.transceivertool.local.IcmpDetect;
import com.tencent.gcloud.transceivertool.local.LocalDns;
import com.tencent.gcloud.transceivertool.local.NetLatencyMonitor;
import com.tencent.gcloud.transceivertool.local.NetworkInfo;
import com.tencent.gcloud.transceivertool.local.NetworkInfoCallback;
import com.tencent.gcloud.transceivertool.local.NetworkInfoParam;
import com.tencent.gcloud.transceivertool.local.PingMonitor;
import com.tencent.gcloud.transceivertool.local.UdpDetect;
import com.tencent.gcloud.transceivertool.local.UploadFile;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.BaseStationManager;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;
import com.tencent.gcloud.transceivertool.util.NetworkChangeMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state sits in the single instance that getInstance returns, so every caller shares one task
 * list, one control config and one signal-pipe callback.
 */
public class TransceiverManager {
    //sdk初始化参数
    public String openid = "";
    /**
     * Starts as the SDK version constant; getVersion reads the constant directly, not this field.
     */
    public String version = ConfigConsts.VERSION;
    public String appid = "";
    public String xid = "";

    //初始化除了简单自动获取的参数
    public String netprottype = "";
    public String netaccesstype = "";
    /**
     * Stays empty until generateServerUrl fills it, and it is filled only while it is shorter than
     * two characters, so the first successful init fixes it.
     */
    public String RELEASE_CLOUDCONFIG_URL = ""; //默认请求的接口
    public String RELEASE_LDNS_HOST_URL = "";
    public String RELEASE_V6IP_HOST_URL = "";

    public String localDns4 = null;
    public String localDns6 = "";
    public String localIp4 = "";
    public String localIp6 = "";
    public String randomUrl = null;
    /**
     * Null until init or initByXid succeeds; most entry points treat a null context as "not
     * initialized" and return early.
     */
    private Context _context = null;
    private String TAG = ConfigConsts.LOG_TAG;
    /**
     * This class only adds tasks and never removes them, so finished tasks stay in the list; this
     * is why rebuildTaskList checks MAX_TASKLIST_SIZE before appending.
     */
    private ArrayList<TNetCommandTask> taskList = new ArrayList<>();//本地采样任务集合
    public String cloudConfigResp = ""; //云端配置
    /**
     * This class only reads this value. While it holds its initial 0, the interval check in
     * rebuildTaskList passes for any real clock time.
     */
    public long lastQueryTaskCloudTime = 0; //上次query配置的时间

    public long lastLbsRefreshTime=0;//上次刷新lbs时间

    /**
     * Filled from the cloud response by parseCloudConfig; until then it holds whatever
     * CCControlConfig starts with, and its flags decide whether start, stop, registerCallback,
     * localTaskApi and startLocalMonitor do anything.
     */
    private CCControlConfig controlConfig = new CCControlConfig(); //控制参数

    /**
     * Set by registerCallback; localTaskApi and the rtt monitor send their JSON results and errors
     * through it, and those messages are dropped while it is null.
     */
    public VmpCallback signalPipeCallback = null;

    /**
     * 检测延迟相关
     */
    private volatile boolean isDetectDelayRunningFlag = false;
    /**
     * Set by cancelDetectDelay on the caller's thread and polled by the detection thread; volatile
     * makes the write visible there without locking.
     */
    private volatile boolean isDetectDelayCancelFlag = false;


    //任务线程及其运行开关
    private Thread mThread = null;
    /**
     * Cleared by stop and checked by the worker loop before each task, so the worker finishes its
     * current task and then exits.
     */
    private volatile boolean runningFlag = false;
    // start() has registered the base-station and network-change listeners and stop() has not yet released them
    private boolean listening = false;
    //采样集合的场景：xid初始化时为1，openid初始化时为4
    public String scene = "1";

    /**
     * Private so the only instance is the one held by TaskManagerInstance.
     */
    private TransceiverManager() {
    }

    /**
     * Returns the live config object, so callers see later updates from parseCloudConfig.
     */
    public CCControlConfig getControlConfig() {
        return controlConfig;
    }

    /**
     * The holder class is initialized on first access, and JVM class-initialization rules create
     * INSTANCE exactly once, even under concurrent first calls.
     */
    public static TransceiverManager getInstance() {
        return TransceiverManager.TaskManagerInstance.INSTANCE;
    }

    /**
     * 使用openid初始化，scene赋值为4
     *
     * @param _openid
     * @param _appid
     * @param _context
     */
    public void init(String _openid, String _appid, Context _context) {
        // A repeat is detected by openid being longer than one character. initByXid leaves openid
        // empty, so init can still run after initByXid and overwrite its context and scene.
        if (openid.length() > 1) {
            LogUtil.i(TAG, "[TransceiverManager.init] repeat init,so quit ");
            return;
        }

        // _appid is only checked here and logged below; the stored appid comes from the host
        // package name.
        if (_context == null || _openid == null || _appid == null || _openid.length() == 0 || _appid.length() == 0) {
            LogUtil.e(TAG, "[TransceiverManager.init] invalid params");
            return;
        }
        // Keeps the application context rather than the caller's component, because the singleton
        // outlives any single screen.
        this._context = _context.getApplicationContext();
        this.openid = _openid;
        // The package name, not the _appid argument, becomes appid and drives the cloud-config
        // URL.
        this.appid = getGamePackageName();
        // Must run after _context and appid are set, since it splits the package name into the
        // host.
        generateServerUrl(this.appid);
        // Scene "4" marks openid-based collection and is passed to every AutoInitTask built later,
        // including the ones rebuildTaskList adds.
        this.scene = "4";

        //临时打开日志模式
        initLogMode();
        //上报类初始化
        ReportBase.getInstance().init();
        //填充进入一个初始化任务
        HashMap<String, String> initParams = new HashMap<>();
        // Seeding one task matters because start refuses to run while the task list is empty.
        TNetCommandTask initTask = new AutoInitTask("sdk", 0, "sdk", initParams, this.scene);
        // Position -1 appends to the end of the task list.
        addTaskList(-1, initTask);
        LogUtil.i(TAG, String.format("[TransceiverManager.init]version=%s versioncode=%d, url=%s,xid=%s,openid=%s,appid=%s,netprottype=%s,netaccesstype=%s", getVersion(), getVersionCode(), RELEASE_CLOUDCONFIG_URL, this.xid, _openid, _appid, netprottype, netaccesstype));
        LogUtil.i(TAG, "[TransceiverManager.init] init over");

        // Only the openid path fetches cloud control. After initByXid alone, controlConfig keeps
        // its starting state, so start may return -1.
        getCloudControl();//初始化完成后就去获取控制参数
    }

    /**
     * 使用xid初始化，scene赋值为1
     *
     * @param _xid
     * @param _context
     */
    public void initByXid(String _xid, Context _context) {
        // Guards on _context, so initByXid is also refused after a successful init.
        if (this._context != null) {
            LogUtil.i(TAG, "[TransceiverManager.initByXid] repeat init,so quit ");
            return;
        }

        // An empty xid is rejected; on success scene becomes "1" and no cloud control is fetched.
        if (_context == null || _xid.length() == 0) {
            LogUtil.e(TAG, "[TransceiverManager.initByXid] invalid params");
            return;
        }
        this._context = _context.getApplicationContext();
        this.xid = _xid;
        this.appid = getGamePackageName();
        generateServerUrl(this.appid);
        this.scene = "1";

        //临时打开日志模式
        initLogMode();
        //上报类初始化
        ReportBase.getInstance().init();
        //填充进入一个初始化任务
        HashMap<String, String> initParams = new HashMap<>();
        TNetCommandTask initTask = new AutoInitTask("sdk", 0, "sdk", initParams, this.scene);
        addTaskList(-1, initTask);
        LogUtil.i(TAG, String.format("[TransceiverManager.initByXid]version=%s versioncode=%d, url=%s,xid=%s,openid=%s,appid=%s,netprottype=%s,netaccesstype=%s", getVersion(), getVersionCode(), RELEASE_CLOUDCONFIG_URL, this.xid, this.openid, this.appid, netprottype, netaccesstype));
        LogUtil.i(TAG, "[TransceiverManager.initByXid] init over");
    }

    /**
     * 生成请求服务器的url
     *
     * @param gamePackageName
     */
    private void generateServerUrl(String gamePackageName) {
        // Works only while the config URL is unset. For example, package "com.example.game" splits
        // into three parts, and the host becomes "game" followed by
        // ConfigConsts.RELEASE_CLOUDCONFIG_URL.
        if (RELEASE_CLOUDCONFIG_URL.length() < 2) {
            if (gamePackageName != null && gamePackageName.length() > 1) {
                String[] tempArr = gamePackageName.split("\\.");
                // A package with two or fewer dot-separated parts, such as "a.b", leaves the
                // config URL empty, but the LDNS and IPv6 URLs are still set below.
                if (tempArr.length > 2) {
                    RELEASE_CLOUDCONFIG_URL = String.format("https://%s%s", tempArr[tempArr.length - 1], ConfigConsts.RELEASE_CLOUDCONFIG_URL);
                }
            }
            RELEASE_LDNS_HOST_URL = String.format("https://%s", ConfigConsts.RELEASE_LDNS_HOST_URL);
            RELEASE_V6IP_HOST_URL = String.format("https://%s", ConfigConsts.RELEASE_V6IP_HOST_URL);
        }
    }

    /**
     * 单线程执行模式：每次只执行一个待执行的任务
     */
    private void executeSingleTask() {
        for (TNetCommandTask task : taskList) {
            if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {
                task.executeTask();
                // Each task reports its own result right after it runs, on the worker thread.
                task.reportResult(); //执行结果进行上报
                break;//这里每次循环都只处理一个项目
            }
        }
    }


    /**
     * 获取待执行的任务数
     *
     * @return
     */
    private int getUnexecuteTaskNum() {
        // Uses the same three pending statuses as executeSingleTask. The worker loop's exit
        // depends on this count reaching zero.
        int count = 0;
        for (TNetCommandTask task : taskList) {
            if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {
                count = count + 1;
            }
        }
        return count;
    }


    /**
     * 执行构建任务超过最小指定间隔以上
     */
    private void rebuildTaskList() {
        // Adds a fresh AutoInitTask only when three things hold: no task is pending, the list is
        // not over MAX_TASKLIST_SIZE, and the minimum query interval has passed. Right after init
        // the seeded task is still pending, so the first start skips the rebuild.
        int taskNum = getUnexecuteTaskNum();
        if (getUnexecuteTaskNum() > 0) {
            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, unexecuteTaskNum(%d) is not 0", taskNum));
            return; //存在了其他未执行任务则继续执行不重新构建
        }
        if (taskList.size() > ConfigConsts.MAX_TASKLIST_SIZE) {
            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, tasklist size(%d) is too long", taskList.size()));
            return; //任务池份数超过规定
        }
        long nowTime = System.currentTimeMillis();
        // With last = 0 the left side is just the interval constant, which any wall-clock time
        // exceeds; after the timestamp is set, a rebuild is refused until
        // MIN_QUERY_TASKCLOUD_INTERVAL milliseconds have passed.
        if (lastQueryTaskCloudTime + ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL > nowTime) {
            LogUtil.d(TAG, String.format("[TransceiverManager.rebuildTaskList] failed, query too frequently; last is %d, current is %d, min is %d", lastQueryTaskCloudTime, nowTime, ConfigConsts.MIN_QUERY_TASKCLOUD_INTERVAL));
            return;
        }
        //添加任务快照
        HashMap<String, String> initParams = new HashMap<>();
        TNetCommandTask initTask = new AutoInitTask("sdk", 0, "sdk", initParams, this.scene);
        // Appends directly instead of through addTaskList, and uses the current scene, so the new
        // task matches whichever init ran.
        taskList.add(initTask);
        LogUtil.i(TAG, "[TransceiverManager.rebuildTaskList] success");
    }

    /**
     * Returns null before init, because it reads the stored context.
     */
    public String getGamePackageName() {
        if (_context == null)
            return null;
        return _context.getPackageName();
    }

    public String getExFileDir() {
        return FileUtil.getExFileDir(_context);
    }

    public String getVersion() {
        return ConfigConsts.VERSION;
    }

    public int getVersionCode() {
        return ConfigConsts.VERSIONCODE;
    }

    private void initLogMode() {
        // The marker path is <external files dir>/ENQSDK/<DEBUG_LOG_FILE>; openSDKLog creates this
        // same path.
        String dirPath = String.format("%s/ENQSDK/%s", FileUtil.getExFileDir(this._context), ConfigConsts.DEBUG_LOG_FILE);
        boolean debug = LogUtil.checkDebugLogFile(dirPath);
        // Only raises the level to VERBOSE when the marker exists; it never lowers the level.
        if (debug) {
            LogUtil.d(TAG, "[TransceiverManager.checkLogMode]: found log file. logfile path: " + dirPath);
            LogUtil.setLevel(Log.VERBOSE);
        }

    }

    /**
     * 关闭task
     *
     * @return
     */
    public int stop() {
        // When the config disables tasks, stop returns -1 without clearing runningFlag or
        // releasing any listener.
        if (!controlConfig.getTaskAvailable()) {
            LogUtil.e(TAG, "[TransceiverManager.start] sdkValidable is false");
            return -1;
        }

        // Clearing the flag first lets the worker loop end after its current task, even if the
        // interrupt below is never observed.
        runningFlag = false;
        if (mThread == null) {
            LogUtil.e(TAG, "[TransceiverManager.stop] 任务线程并没有被开启");
        } else {
            try {
                if (mThread.isAlive()) {
                    // The interrupt only stops a task that reacts to interruption; otherwise the
                    // thread ends when its loop next checks runningFlag.
                    mThread.interrupt();//强制中断
                    LogUtil.e(TAG, String.format("[TransceiverManager.stop] 任务线程被强制终止,alive:%s,interrupt:%s", mThread.isAlive(), mThread.isInterrupted()));
                } else {
                    LogUtil.e(TAG, "[TransceiverManager.stop] 任务线程已经自动退出");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, String.format("[TransceiverManager.stop] 任务线程终止异常:%s", e.toString()));
                // If stopping the thread throws, stop returns 1 before clearing listening or
                // releasing listeners.
                return 1;
            }
        }

        // Cleared before the shared listeners may be released, so isListening reports false even
        // when PingMonitor keeps them registered.
        listening = false;
        // the ping monitor shares these listeners: the last of the two to stop releases them
        if (!PingMonitor.getInstance().isRunning()) {
            //停止了基站监听
            BaseStationManager.getInstance().unregister();
            //停止了网络切换监听
            NetworkChangeMonitor.getInstance().unregister();
        }
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * 开始按照任务列表顺序执行采样
     *
     * @return
     */
    public int start() {

        // The same config gate as stop, checked before any init or thread state.
        if (!controlConfig.getTaskAvailable()) {
            LogUtil.e(TAG, "[TransceiverManager.start] sdkValidable is false");
            return -1;
        }

        if (mThread != null) {
            LogUtil.e(TAG, "[TransceiverManager.start] mThread is not null; mThread.isAlive:" + mThread.isAlive());
        } else {
            LogUtil.e(TAG, "[TransceiverManager.start] mThread is null");
        }

        // These checks require a prior init: the task list is seeded and _context is set only
        // there.
        if (taskList.size() == 0 || _context == null || openid == null || appid == null) {
            LogUtil.e(TAG, "[TransceiverManager.start] please init first!");
            return -1;
        }
        //刷新一下地址位置坐标
        NetUtil.refreshLocation(this._context);
        //开始了基站监听
        BaseStationManager.getInstance().register();
        //开始了网络切换监听
        NetworkChangeMonitor.getInstance().register();
        // Set on every call that passes validation, even when a worker is already alive and no new
        // thread is made; the listeners are registered again in that case too.
        listening = true;

        try {
            // Only one worker runs at a time; a call made while it is alive returns 0 and reuses
            // that thread.
            if (mThread == null || !mThread.isAlive()) {
                // The flag is raised before the thread starts, so the loop condition is true on
                // its first check.
                runningFlag = true;
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The rebuild runs inside the new thread, once per start, before the
                        // pending tasks are drained.
                        rebuildTaskList(); //每次循环采集都重新构建一下任务集合（内部有必要的频率控制）
                        // The worker ends when stop clears runningFlag or no pending task is left;
                        // a later start is needed to run tasks added afterwards.
                        while (runningFlag && getUnexecuteTaskNum() > 0) {
                            executeSingleTask();
                        }
                    }
                }, "tranceiver");
                mThread.start();
                LogUtil.e(TAG, "[TransceiverManager.start] 任务线程已经被开启" + mThread.getState().toString());
            }
            return 0;
        } catch (Exception e) {
            // If creating or starting the thread throws, the flag is reset so no loop stays armed,
            // but the listeners registered above remain.
            runningFlag = false;
            LogUtil.e(TAG, String.format("[TransceiverManager.start] 任务线程开启出现异常%s", e.toString()));
            return -1;
        }
    }

    public Context getAppContext() {
        return this._context;
    }

    /**
     * 添加自定义回调方法
     *
     * @param callback
     */
    public void registerCallback(VmpCallback callback) {
        // The first non-null callback wins; later registrations are ignored while one is held, and
        // all are refused while the config switch is off.
        if (!controlConfig.getSignalpipeAvailable()) { //增加一个判断回调的功能开关
            LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,callback func is closed");
            return;
        }
        if (callback != null) {
            if (signalPipeCallback == null) {
                signalPipeCallback = callback;
                LogUtil.d(TAG, "[TransceiverManager.registerCallback] success");
            } else {
                LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,repeat registe");
            }

        } else {
            LogUtil.d(TAG, "[TransceiverManager.registerCallback] failed,callback is null");
        }
    }


    /**
     * 添加任务项
     *
     * @param pos      添加指定的队列位置
     * @param taskItem 任务变量
     */
    public void addTaskList(int pos, TNetCommandTask taskItem) {

        // -1 appends. A positive index inserts at that position, and ArrayList throws
        // IndexOutOfBoundsException if it exceeds the size; 0 and other negatives add nothing.
        if (pos == -1) {
            taskList.add(taskItem); //直接添加末尾
        } else {
            if (pos > 0)
                taskList.add(pos, taskItem); //指定索引位置添加
        }
    }

    /**
     * 任务队列的大小
     *
     * @return
     */
    public int getTaskListSize() {
        return taskList.size();
    }

    /**
     * 刷新当前使用的网络类型
     */
    public void refreshNetworkInfo() {
        // Reads the current access type and protocol; nothing else in this class calls it.
        this.netaccesstype = NetUtil.getNetworkState(this._context);
        this.netprottype = NetUtil.getNetworkProtocol();
    }

    /**
     * 获取云控数据
     */
    private void getCloudControl() {
        // Without a context neither the file path nor the package info can be resolved, so nothing
        // is fetched.
        if (_context == null) {
            return;
        }
        // A control file in the external files dir takes priority and is parsed on the caller's
        // thread. Otherwise the HTTP request runs on a background thread, so controlConfig may
        // still be unset when init returns.
        final String controlFile = String.format("%s/%s", getExFileDir(), ConfigConsts.CLOUDCONTROLFILE);
        if (FileUtil.checkFileExsits(controlFile)) {
            LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.getCloudControl] get gtpacloud by file");
            try {
                String res = FileUtil.getStringFromFile(controlFile);
                parseCloudConfig(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.getCloudControl] get tgpacloud by http");
                        HttpUtil http = new HttpUtil();
                        http.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
                        http.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);
                        // Sends the package name, device manufacturer, model, OS release, SDK
                        // level, brand, app versionName and device as a form body.
                        String info = String.format(
                                "sdk_type=task&plat_type=Android&pkg_name=%s&manufacturer=%s&model=%s&os_version=%s&os_sdk=%d&brand=%s&pkg_version=%s&device=%s",
                                getGamePackageName(),
                                android.os.Build.MANUFACTURER,//设备厂商
                                android.os.Build.MODEL,//设备型号
                                android.os.Build.VERSION.RELEASE,//系统版本
                                android.os.Build.VERSION.SDK_INT,//系统SDK版本
                                android.os.Build.BRAND,
                                _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName,//应用versionName
                                android.os.Build.DEVICE
                        );
                        String url = String.format("https://%s", ConfigConsts.RELEASE_CLOUDCONTROL_URL);
                        // The response is parsed on this background thread, which writes
                        // controlConfig while other threads may read it.
                        String resp = http.postForm(url, info);

                        parseCloudConfig(resp);
                    } catch (Exception e) {
                        // Any failure, including a missing package info or an HTTP error, is only
                        // printed, and controlConfig keeps its previous state.
                        e.printStackTrace();
                    }
                }
            }, "tranceiverControl").start();
        }
    }

    /**
     * 解析url返回的数据
     *
     * @param controlRes
     */
    private void parseCloudConfig(String controlRes) {
        // A null response leaves the config untouched.
        if (controlRes != null) {
            LogUtil.i(TAG, String.format("[TransceiverManager.parseCloudConfig]controlRes=%s", controlRes));

            //1.解析控制参数
            try {
                JSONObject joSrVal = new JSONObject(controlRes);
                // Whether parsing succeeds is only logged; the config object holds whatever
                // parseJson stored.
                if (controlConfig.parseJson(joSrVal)) {
                    LogUtil.i(TAG, "[TransceiverManager.parseCloudConfig]parse control config ok");
                } else {
                    LogUtil.i(TAG, "[TransceiverManager.parseCloudConfig]parse control config fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //2.enq任务云控是否获取
            if (controlConfig.getTaskAvailable()) {
                LogUtil.i(TAG, "[TransceiverManager.parseCloudConfig]start enq task");
            }
        } else {
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.parseCloudConfig] controlRes is null"));
        }
    }

    /**
     * 检测网络延迟
     */
    public synchronized int detectNetDelayInfo(final NetworkInfoParam param, final NetworkInfoCallback callback) {

        // The method is synchronized, so the running-flag check and the set below act as one step
        // among callers of this method.
        if (_context == null) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        //1.先判断ip等参数是否合理
        if (param.getIps().size() > 50 || param.getIps().size() == 0) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (param.getSize() > 1000 || param.getSize() < 32) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (param.getCount() > 20000 || param.getCount() < 0) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (param.getWaittime() > 100000 || param.getWaittime() < 2000) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]waittime must between 2000-100000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (param.getSotimeout() > 1500 || param.getSotimeout() < 1) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // Only one delay detection runs at a time. A second call returns
        // ERROR_PROCESS_EXECUTE_PARSE until the worker clears the flag.
        if (isDetectDelayRunningFlag) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetDelayInfo]some detect task is running");
            return ErrorCode.ERROR_PROCESS_EXECUTE_PARSE.getKey();
        }

        isDetectDelayRunningFlag = true;
        // Clears any earlier cancel so it cannot stop this new run.
        isDetectDelayCancelFlag = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                //2.准备需要上报的snapshot数据
                HashMap<String, String> condition = new HashMap<>();
                // The report snapshot starts here and is filled with results and device details at
                // the end.
                condition.put("event_id", CosSigUtil.getUUID());
                condition.put("event_type", "detect");
                condition.put("client_type", "INET4");
                condition.put("client_iptype", "4");
                condition.put("client_addr", "");
                condition.put("network_type", NetUtil.getNetworkState(getAppContext()));
                condition.put("size", String.valueOf(param.getSize()));
                condition.put("count", String.valueOf(param.getCount()));
                condition.put("duration", String.valueOf(param.getDuration()));
                condition.put("sotimeout", String.valueOf(param.getSotimeout()));
                condition.put("method", "udp");
                ArrayList<NetworkInfo> detectTaskList = new ArrayList<>();
                ArrayList<String> detectResultList = new ArrayList<>();
                StringBuilder detectDetailInfo = new StringBuilder();
                int errorCode = ErrorCode.SUCCESS.getKey();  //给个默认初始值
                long eventStartTime = System.currentTimeMillis();
                try {
                    //2.进行目的ip循环的任务
                    for (String ip : param.getIps()) {
                        // All probes start before polling begins, so the targets are measured at
                        // the same time, not one after another.
                        NetworkInfo task = new NetworkInfo(ip, param.getSize(), param.getCount(), param.getDuration(), param.getSotimeout());
                        task.startDelayDetect();//启动一个检测线程
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo]startDetect " + ip);
                        detectTaskList.add(task);
                    }

                    int loopCount = 0;
                    boolean allFinished;
                    while (true) {
                        //轮询次数上限为count*10
                        if (loopCount >= param.getCount() * 10) {
                            allFinished = false;
                            break;
                        }
                        //sdk对外部强制终止，直接结束detect任务
                        if (isDetectDelayCancelFlag) {
                            LogUtil.i(ConfigConsts.LOG_TAG, "detect task has been canceled, must stop and quit this task");
                            //让所有的任务都停下来
                            for (NetworkInfo task : detectTaskList) {
                                LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetDelayInfo]someone is to cancel this task, to stop delay detect %s", task.getIp()));
                                // On cancel the probes are stopped and the thread returns without
                                // a callback or a report.
                                task.stopDelayDetect();
                            }
                            isDetectDelayRunningFlag = false;
                            return;
                        }

                        //3.判断是否执行超过最大等待时间，超过waittime直接报
                        if (System.currentTimeMillis() - eventStartTime + 200 >= param.getWaittime()) {

                            //让所有的任务都停下来
                            for (NetworkInfo task : detectTaskList) {
                                LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetDelayInfo]beyond waittime, to stop delay detect %s", task.getIp()));
                                task.stopDelayDetect();
                            }

                            //超时但任务未被取消时仍执行回调
                            if (callback != null && isDetectDelayRunningFlag && !isDetectDelayCancelFlag) {
                                LogUtil.i(ConfigConsts.LOG_TAG, "beyond waittime,but task is doing, do callback anyway");
                                callback.notifyDelayInfo(detectTaskList);//执行回调
                            }

                            LogUtil.i(ConfigConsts.LOG_TAG, "beyond waittime,must stop and quit this task");
                            isDetectDelayRunningFlag = false;
                            return;
                        }

                        //4.监听所有任务的结束情况
                        int finishFlag = 0;
                        // Counts finished probes from the head and stops at the first running one,
                        // so finishFlag equals the list size only when every probe has ended.
                        for (NetworkInfo task : detectTaskList) {
                            if (!task.isDetectRunning()) {
                                finishFlag++;
                            } else {
                                break; //有一个未结束，则本轮判定未全部结束
                            }
                        }
                        if (finishFlag == detectTaskList.size()) {
                            allFinished = true;
                            break;
                        }
                        // A 20 ms pause between polls; loopCount counts these pauses against the
                        // count × 10 budget.
                        SystemClock.sleep(20);//采样期间如果没有全部结束则持续等待判定
                        loopCount++;
                    }

                    //5.超过轮询次数仍未全部结束则停止探测任务
                    if (!allFinished) {
                        for (NetworkInfo task : detectTaskList) {
                            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetDelayInfo]to stop delay detect %s", task.getIp()));
                            task.stopDelayDetect();
                        }
                        //确保采样真的结束了
                        SystemClock.sleep(50);
                    }

                    //6.sdk对外部强制终止，直接结束detect任务
                    if (isDetectDelayCancelFlag) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "detect task has been canceled, must stop and quit this task");
                        isDetectDelayRunningFlag = false;
                        return;
                    }

                    //7.执行回调，只有在有任务正常执行结束的时候才执行回调
                    if (callback != null && isDetectDelayRunningFlag && !isDetectDelayCancelFlag) {
                        LogUtil.i(ConfigConsts.LOG_TAG, " task is done, do callback nomal");
                        callback.notifyDelayInfo(detectTaskList);//执行回调
                    } else {
                        LogUtil.i(ConfigConsts.LOG_TAG, "beyond waittime or no callback");
                    }

                    //8.数据上报
                    for (NetworkInfo task : detectTaskList) {
                        detectResultList.add(task.generateResult()); //摘要数据上报
                        if (task.getClientIp().length() > 7) {
                            condition.put("client_addr", task.getClientIp());
                        }
                        LogUtil.i(TAG, "[TransceiverManager.detectNetDelayInfo]client_addr:" + task.getClientIp());
                        detectDetailInfo.append(task.generateDetail()); //详细的结果
                    }

                } catch (Exception e) {
                    // Any exception is turned into ERROR_STATUS_UNSUPPORT, and the report is still
                    // sent with whatever was collected.
                    errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(TAG, "[TransceiverManager.detectNetDelayInfo]enq control listener func:" + false);
                }

                // The flag is cleared before the device details are gathered and the report is
                // sent, so a new detection can begin while this one is still reporting.
                isDetectDelayRunningFlag = false;
                long eventEndTime = System.currentTimeMillis();

                //9.补充一些额外的信息如cid,dbm,wifi,lbs等信息
                try {
                    // Cell, signal, Wi-Fi and location details are optional; if lookup fails the
                    // report goes out without these keys.
                    String cid = BaseStationManager.getInstance().getBaseStation().get("cid");
                    String dbm = BaseStationManager.getInstance().getBaseStation().get("dbm");
                    String wifi = NetUtil.getWifiInfo(TransceiverManager.getInstance().getAppContext()).get("strength");
                    String lbs = NetUtil.getLocation(TransceiverManager.getInstance().getAppContext()).toString();
                    condition.put("cid", cid);
                    condition.put("dbm", dbm);
                    condition.put("wifi", wifi);
                    condition.put("lbs", lbs);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                condition.put("detail", detectDetailInfo.toString());
                condition.put("result", detectResultList.toString());
                condition.put("event_code", String.valueOf(errorCode));
                condition.put("event_total_time", String.valueOf(eventEndTime - eventStartTime));

                //10.上报
                ReportBase.getInstance().report2Tdm("detect", condition);
            }
        }).start();

        // Success here only means the detection started; its results arrive later through the
        // callback and the report.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 检测网络带宽，暂时只支持udp
     */
    public int detectNetRateInfo(final NetworkInfoParam param, final NetworkInfoCallback callback) {

        // Not synchronized and not guarded by a running flag, so several rate detections can run
        // at once; cancelDetectDelay does not affect them.
        if (_context == null) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetRateInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        //1.先判断ip等参数是否合理
        if (param.getIps().size() > 20 || param.getIps().size() == 0) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetRateInfo]ip list must between 1-20");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (param.getDuration() > 5000 || param.getDuration() < 200) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetRateInfo]detect duration must between 200-5000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (param.getWaittime() > 60000 || param.getWaittime() < 1) {
            LogUtil.e(TAG, "[TransceiverManager.detectNetRateInfo]waittime must between 1-60000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //2.准备需要上报的snapshot数据
                HashMap<String, String> condition = new HashMap<>();
                condition.put("event_id", CosSigUtil.getUUID());
                condition.put("event_type", "detect");
                condition.put("client_type", "INET4");
                condition.put("client_iptype", "4");
                condition.put("client_addr", "");
                condition.put("network_type", NetUtil.getNetworkState(getAppContext()));
                condition.put("size", String.valueOf(param.getSize()));
                condition.put("count", String.valueOf(param.getCount()));
                condition.put("duration", String.valueOf(param.getDuration()));
                condition.put("method", "udp");
                ArrayList<NetworkInfo> detectTaskList = new ArrayList<>();
                ArrayList<String> detectResultList = new ArrayList<>();
                StringBuilder detectDetailInfo = new StringBuilder();
                int errorCode = ErrorCode.SUCCESS.getKey();  //给个默认初始值
                long eventStartTime = System.currentTimeMillis();

                try {
                    // All probe objects are built before any starts, so a constructor failure
                    // reports an error without any probe having run.
                    for (String ip : param.getIps()) {
                        NetworkInfo task = new NetworkInfo(ip, param.getSize(), param.getCount(), param.getDuration(), param.getSotimeout());
                        detectTaskList.add(task);
                    }

                    //2.进行目的ip循环的任务
                    for (NetworkInfo task : detectTaskList) {

                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetRateInfo]start rate detect %s", task.getIp()));
                        task.startRateDetect();
                        //按照duration等待探测完成
                        SystemClock.sleep(50 + param.getDuration());
                        task.stopRateDetect();
                        SystemClock.sleep(50);

                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.detectNetRateInfo]start get result of rate detect %s", task.getIp()));

                        long nowTime = System.currentTimeMillis();
                        //只有在等待时间内才执行回调
                        if (callback != null && (nowTime - eventStartTime) < param.getWaittime()) {
                            callback.notifyRateInfo(task);//执行回调
                        } else {
                            LogUtil.i(ConfigConsts.LOG_TAG, "beyond waittime or no callback");
                        }
                    }

                    //8.数据上报
                    for (NetworkInfo task : detectTaskList) {
                        detectResultList.add(task.generateResult()); //摘要数据上报
                        if (task.getClientIp().length() > 7) {
                            condition.put("client_addr", task.getClientIp());
                        }
                        LogUtil.i(TAG, "[TransceiverManager.detectNetRateInfo]client_addr:" + task.getClientIp());
                        detectDetailInfo.append(task.generateDetail()); //详细的结果
                    }

                } catch (Exception e) {
                    // Any exception marks the event ERROR_STATUS_UNSUPPORT; the probes collected
                    // so far are still reported.
                    errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(TAG, "[TransceiverManager.detectNetRateInfo]enq control listener func:" + false);
                }

                long eventEndTime = System.currentTimeMillis();
                condition.put("detail", detectDetailInfo.toString());
                condition.put("result", detectResultList.toString());
                condition.put("event_code", String.valueOf(errorCode));
                condition.put("event_total_time", String.valueOf(eventEndTime - eventStartTime));

                //9.上报
                ReportBase.getInstance().report2Tdm("detect", condition);
            }
        }).start();

        // Returns as soon as the thread is started; results come through the callback and the
        // report.
        return ErrorCode.SUCCESS.getKey();
    }


    /**
     * 取消正在进行的详细延迟检测任务,不带回调
     */
    public void cancelDetectDelay() {
        // Only sets the flag. The delay-detection thread sees it within one 20 ms poll, or after
        // its final stop, and then exits without a callback or report.
        LogUtil.i(TAG, "[TransceiverManager.cancelDetectDelay]cancelDetectDelay");
        isDetectDelayCancelFlag = true;
    }

    /**
     * 开启SDK日志的方法
     */
    public void openSDKLog() {
        try {
            // Creates the marker file that initLogMode checks, then calls it so the level rises at
            // once and not only at the next init.
            String baseDir = FileUtil.getExFileDir(_context);
            String dirPath = String.format("%s/ENQSDK/%s", baseDir, ConfigConsts.DEBUG_LOG_FILE);
            FileUtil.createDirs(String.format("%s/ENQSDK/", baseDir));
            FileUtil.createFile(dirPath);
            initLogMode();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 开启网络延迟监控
     *
     * @param freq
     * @param iplist
     * @param contentlist
     * @param call
     * @return
     */
    public boolean startNetLatencyMonitor(int freq, List<String> iplist, List<String> contentlist, LocalTGPACallback call) {
        // freq must be at least 100, with at most 10 IPs and one content entry per IP. Each failed
        // check returns false before the monitor is touched.
        if (freq < 100) {
            LogUtil.e(TAG, "[TransceiverManager.startNetLatencyMonitor] freq must more than 100");
            return false;
        }
        if (iplist.size() > 10) {
            LogUtil.e(TAG, "[TransceiverManager.startNetLatencyMonitor] ipList.size must less than 11");
            return false;
        }
        if (iplist.size() != contentlist.size()) {
            LogUtil.e(TAG, "[TransceiverManager.startNetLatencyMonitor] ipList.size must be the same as contentList.size ");
            return false;
        }
        if (call == null) {
            LogUtil.e(TAG, "[TransceiverManager.startNetLatencyMonitor] callback is null ");
            return false;
        }

        // The monitor is configured before it starts; the result of start is returned to the
        // caller.
        NetLatencyMonitor.getInstance().init(freq, iplist, contentlist, call);
        LogUtil.i(TAG, "[TransceiverManager.startNetLatencyMonitor] begin to start NetLatency monitor");
        return NetLatencyMonitor.getInstance().start();
    }

    public boolean stopNetLatencyMonitor() {
        LogUtil.i(TAG, "[TransceiverManager.stopNetLatencyMonitor] begin to stop NetLatency monitor");
        // Returns the monitor's own stop result.
        return NetLatencyMonitor.getInstance().stop();
    }

    /**
     * 本地工具集集中调用接口
     *
     * @param param json格式：
     * 1. type为localTask时，cmd可为customepipe、ping、dns、udp、log
     * 2. type为monitorTask时，cmd为rtt，param如
     *    {freq: 1000, iplist: "203.0.113.1;203.0.113.2", contentlist: "content1;content2", cmd: "start|stop"}
     */
    public void localTaskApi(String param) { //暂时接口类型入参是固定的json数据
        // Off by config means the call returns silently: no callback and no report.
        if (!controlConfig.getLocalTaskAvailable()) { //增加一个判断回调的功能开关
            LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.localTaskApi]功能未打开");
            return;
        }
        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.localTaskApi]src param is \n" + param);
        int errorCode = 0;
        String taskUuid = "";

        try {
            //1.解析参数体
            JSONObject paramObj = new JSONObject(param);
            CCLocalTaskParam taskParam = new CCLocalTaskParam();
            // A parse failure or a missing context sends ERROR_PARAM_TASK_INVALID with the raw
            // param through the signal pipe and returns without a report.
            if (!taskParam.parseJson(paramObj) || _context == null) {
                //进行回调同时进行返回
                if (TransceiverManager.getInstance().signalPipeCallback != null) {
                    JSONObject obj = new JSONObject();
                    JSONObject content = new JSONObject();
                    content.put("code", ErrorCode.ERROR_PARAM_TASK_INVALID.getKey());
                    content.put("msg", "parse params failed or has not init");
                    content.put("param", param);
                    content.put("data", "");
                    obj.put("localTaskApi", content);
                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(obj.toString());
                }

                LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.localTaskApi]parse params failed or has not init");
                return;
            }
            // Each accepted call gets a fresh UUID, which is handed to the tool and included in
            // the report.
            taskUuid = CosSigUtil.getUUID();
            //2.按类型和命令调用具体的工具
            if (taskParam.type.compareToIgnoreCase("localTask") == 0) {
                // Each tool gets the parsed param, the UUID and the signal-pipe callback, and
                // returns an invoke code in which 0 means it was accepted.
                switch (taskParam.cmd) { //调用具体的工具执行方法
                    case "customepipe": //自定义管道
                        errorCode = new CustomPipe().exceuteLocalTask(taskParam, taskUuid, TransceiverManager.getInstance().signalPipeCallback);
                        break;
                    case "ping": //icmp单独协议直接解析
                        errorCode = new IcmpDetect().exceuteLocalTask(taskParam, taskUuid, TransceiverManager.getInstance().signalPipeCallback);
                        break;
                    case "udp": //udp单独协议直接解析
                        errorCode = new UdpDetect().exceuteLocalTask(taskParam, taskUuid, TransceiverManager.getInstance().signalPipeCallback);
                        break;
                    case "dns": //dns传递模式直接解析
                        errorCode = new LocalDns().exceuteLocalTask(taskParam, taskUuid, TransceiverManager.getInstance().signalPipeCallback);
                        break;
                    case "log":
                        errorCode = new UploadFile().exceuteLocalTask(taskParam, taskUuid, TransceiverManager.getInstance().signalPipeCallback);
                        break;
                    default:
                        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        break;
                }
            } else if (taskParam.type.compareToIgnoreCase("monitorTask") == 0) {  //本地监控开发工具
                switch (taskParam.cmd) {
                    case "rtt":
                        try {
                            JSONObject monitorParamObj = new JSONObject(taskParam.param);
                            String freq = monitorParamObj.getString("freq");
                            String iplist = monitorParamObj.getString("iplist");
                            String contentlist = monitorParamObj.getString("contentlist");
                            String cmd = monitorParamObj.getString("cmd");
                            int delayFreq = Integer.parseInt(freq);
                            List<String> ipList = Arrays.asList(iplist.split(";"));
                            List<String> bodyList = Arrays.asList(contentlist.split(";"));
                            // Any cmd other than "start" (compared without case) stops the
                            // monitor.
                            if (cmd.compareToIgnoreCase("start") == 0) {
                                errorCode = startNetLatencyMonitor(delayFreq, ipList, bodyList, new LocalTGPACallback() {
                                    @Override
                                    public void notifyTGPAInfo(long[] rtts) {
                                        try {
                                            JSONObject content = new JSONObject();
                                            content.put("code", 0);
                                            content.put("msg", "");
                                            content.put("param", param);
                                            content.put("data", new JSONArray(rtts));
                                            if (signalPipeCallback != null) {
                                                signalPipeCallback.notifySystemInfo(new JSONObject().put("localTaskApi", content).toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }) ? 0 : 1; // success
                            } else {
                                errorCode = stopNetLatencyMonitor() ? 0 : 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        }
                        break;
                    default:
                        errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        break;
                }
            }
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[TransceiverManager.localTaskApi]call localTask done:errorCode=%d", errorCode));
            //进行回调同时进行返回，只有执行发生错误的时候才回调
            if (errorCode != 0 && TransceiverManager.getInstance().signalPipeCallback != null) {
                JSONObject obj = new JSONObject();
                JSONObject content = new JSONObject();
                content.put("code", errorCode);
                content.put("msg", String.format("invokeCode is %d", errorCode));
                content.put("param", param);
                content.put("data", "");
                obj.put("localTaskApi", content);
                TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(obj.toString());
            }

            //上报
            HashMap<String, String> condition = new HashMap<>();
            condition.put("type", taskParam.type);
            condition.put("cmd", taskParam.cmd);
            condition.put("name", taskParam.name);
            condition.put("param", param);
            condition.put("taskUuid", taskUuid);
            condition.put("invokeCode", String.valueOf(errorCode));
            condition.put("executeCode", "");
            condition.put("executeTime", "");
            condition.put("executeResult", "");
            ReportBase.getInstance().report2Tdm("localTaskApi", condition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地监控工具
     *
     * @param param
     */
    public int startLocalMonitor(String param) { //暂时接口类型入参是固定的json数据
        // Gated by its own config switch; when that switch is off the call returns
        // ERROR_PARAM_TASK_CLOSE without touching PingMonitor.
        if (!controlConfig.getLocalMonitorAvailable()) { //增加一个判断回调的功能开关
            LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.localMonitor]功能未打开");
            return ErrorCode.ERROR_PARAM_TASK_CLOSE.getKey();
        }

        // The JSON param goes to PingMonitor unchanged, and its result code is returned as is.
        int result = PingMonitor.getInstance().startMonitor(param);
        return result;
    }

    public int stopLocalMonitor() {
        // Not gated by config, so a monitor started earlier can always be stopped.
        return PingMonitor.getInstance().stopMonitor();//停止本地监控的操作
    }

    //静态内部类形式单例，只会在第一次调用getInstance的时候才会加载
    private static class TaskManagerInstance {
        /**
         * Built on first use of getInstance, which also runs the field initializers such as the
         * empty task list and the default control config.
         */
        private static final TransceiverManager INSTANCE = new TransceiverManager();
    }
}
