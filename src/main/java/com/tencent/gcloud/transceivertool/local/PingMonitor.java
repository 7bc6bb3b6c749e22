/*
 * Runs one process-wide ping monitor, reached through a lazily created singleton. startMonitor
 * checks that the manager has an app context and that the IP is not empty. It then registers the
 * base-station and network-change listeners and starts a named worker thread. About once per
 * second, that thread pings the IP natively, collects cell id, signal dbm, wifi strength, location
 * and recent network changes, and reports them under "pingMonitor". stopMonitor clears the
 * volatile running flag and interrupts the worker, so the worker leaves its loop after the current
 * round. The flag, the target IP and the reused report map are shared between the caller's thread
 * and the worker.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.cpp.NativeManager;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.BaseStationManager;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;
import com.tencent.gcloud.transceivertool.util.NetworkChangeMonitor;

import java.util.HashMap;

/**
 * @brief Ping监控个体类
 */
public class PingMonitor {
    private static final String TAG = ConfigConsts.LOG_TAG;
    private Thread _pingWorkerThread = null;     // ping 任务工作线程
    private volatile boolean _runningFlag = false;        // 当前正在运行的标识
    /**
     * Not read by any code in this class.
     */
    private int _refreshInterval = 60;
    /**
     * Target period of one round in ms; the worker sleeps only for whatever part of it the round
     * has not used.
     */
    private int _freq = 1000;                    // ping任务频率，现定为1s
    /**
     * Wall-clock bounds of the latest round, written by the worker and used to pick the
     * network-change window.
     */
    private long _startTime = 0;
    private long _endTime = 0;
    private String _ip;

    /**
     * Cleared and refilled by the worker each round before it is reported, so one map is reused
     * for every report.
     */
    HashMap<String, String> msg = new HashMap<String, String>();

    private PingMonitor() {

    }

    /**
     * 获取单例类的实例
     *
     * @return 返回PingMonitor实例
     */
    public static PingMonitor getInstance() {
        return PingMonitorInstance.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, and
     * class initialization makes that creation happen once.
     */
    private static class PingMonitorInstance {
        private static final PingMonitor INSTANCE = new PingMonitor();
    }

    /**
     * @brief 开启Ping监控任务
     *
     * @param ip 被ping的ip地址
     * @return ErrorCode SUCCESS：成功，其他为失败
     */
    public int startMonitor(final String ip) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "[PingMonitor.startMonitor]please init");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // An empty string is rejected here, before any thread or listener is touched.
        if (ip.length() < 1) {
            LogUtil.e(TAG, "[PingMonitor.startMonitor]param is invalid");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        final String taskName = "tranceiverPingMonitor";
        // Only logs the worker's state; the decision whether to start a worker is made below.
        if (_pingWorkerThread != null) {
            LogUtil.e(TAG, "[PingMonitor.startMonitor] _pingWorkerThread is not null; _pingWorkerThread.isAlive:" + _pingWorkerThread.isAlive());
        } else {
            LogUtil.e(TAG, "[PingMonitor.startMonitor] _pingWorkerThread is null");
        }
        try {
            // A worker that stopMonitor has stopped may still be finishing its round: wait for it
            // to end, so that a new worker starts below.
            if (_pingWorkerThread != null && !_runningFlag) {
                _pingWorkerThread.join();
            }
            // A worker that is still alive means monitoring is already on. The call just logs and
            // still returns SUCCESS, keeping the old IP even if a different one was passed.
            if (_pingWorkerThread != null && _pingWorkerThread.isAlive() == true) {
                LogUtil.e(TAG, String.format("[PingMonitor.startMonitor] %s任务线程正在运行", taskName));
            } else {
                // Set before the thread exists so the loop's first check passes.
                _runningFlag = true;
                _ip = ip;
                _pingWorkerThread = new Thread(new Runnable() {
                    public void run() {
                        // The flag is checked once per round, so clearing it stops the worker only
                        // after the round in progress has finished.
                        while (_runningFlag) {
                            // Start of the round; also the base of the sleep computation below.
                            _startTime = System.currentTimeMillis();
                            //TODO 使用rtt值和上报基站数据时间信息点需核实此部分
                            String rtt = NativeManager.getInstance().ping(_ip, "123456".getBytes(), 1, 50, 200);
                            _endTime = System.currentTimeMillis();
                            String cid = BaseStationManager.getInstance().getBaseStation().get("cid");
                            String dbm = BaseStationManager.getInstance().getBaseStation().get("dbm");
                            String wifi = NetUtil.getWifiInfo(TransceiverManager.getInstance().getAppContext()).get("strength");
                            String lbs = NetUtil.getLocation(TransceiverManager.getInstance().getAppContext()).toString();
                            msg.clear();
                            msg.put("ip",_ip);
                            msg.put("rtt",rtt);
                            msg.put("cid",cid);
                            msg.put("dbm",dbm);
                            msg.put("wifi",wifi);
                            msg.put("lbs",lbs);
                            // The change window starts 1000 ms before the ping, so it covers
                            // roughly the gap since the previous round.
                            msg.put("netChange",NetworkChangeMonitor.getInstance().getNetworkChangeInfo(_startTime - 1000, _endTime));
                            ReportBase.getInstance().report2Tdm("pingMonitor",msg);
                            //控制频率，每1s钟ping一次，sleep部分的时间
                            long sleepTime = _freq -(System.currentTimeMillis() - _startTime);
                            if (sleepTime > 1) {
                                try {
                                    // stopMonitor's interrupt ends this sleep early; the stack
                                    // trace is printed and the loop then sees the cleared flag and
                                    // exits.
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },taskName);
                //刷新当前地址并注册监听器
                NetUtil.refreshLocation(TransceiverManager.getInstance().getAppContext());
                // Listeners are registered before the thread starts, so the first round already
                // has base-station and network-change data.
                BaseStationManager.getInstance().register();
                NetworkChangeMonitor.getInstance().register();
                _pingWorkerThread.start();
                LogUtil.e(TAG, String.format("[PingMonitor.startMonitor] %s任务线程已经被开启", taskName));
            }
        } catch (Exception e) {
            // Any failure, including an interrupted join above, leaves the monitor marked as not
            // running and returns ERROR_TASK_FAIL_UNKNOWN.
            _runningFlag =false;
            LogUtil.e(TAG, String.format("[PingMonitor.startMonitor] %s任务线程开启出现异常%s", taskName, e.toString()));
            return ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Reads the volatile flag, which can stay true after a worker has died from an exception,
     * until stopMonitor runs.
     */
    public boolean isRunning() {
        return _runningFlag;
    }

    /**
     * @brief 关闭Ping监控任务
     * @return ErrorCode SUCCESS:停止成功，其他为失败
     */
    public int stopMonitor() {
        final String taskInfo ="tranceiverPingMonitor";
        // A worker that died from an exception leaves the flag set and its listeners registered.
        if (_pingWorkerThread != null && (_pingWorkerThread.isAlive() == true || _runningFlag)) {
            _runningFlag = false;
            try {
                // Wakes a sleeping worker but does not wait for it to end; a later startMonitor
                // joins it instead.
                _pingWorkerThread.interrupt();
                //释放基站和网络变化监听器, unless the task loop still uses them
                if (!TransceiverManager.getInstance().isListening()) {
                    BaseStationManager.getInstance().unregister();
                    NetworkChangeMonitor.getInstance().unregister();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, String.format("[PingMonitor.stopMonitor] %s关闭出现异常", taskInfo));
                return ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            }
            LogUtil.i(TAG, String.format("[PingMonitor.stopMonitor] %s关闭成功", taskInfo));
        } else {
            // Stopping something that is not running still counts as success.
            LogUtil.i(TAG, String.format("[PingMonitor.stopMonitor] %s线程并没有被开启或者已经退出", taskInfo));
        }
        return ErrorCode.SUCCESS.getKey();
    }
}
