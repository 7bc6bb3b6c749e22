/*
 * Measures round-trip latency to a list of targets and reports it periodically through a callback.
 * init stores paired target and payload entries. start launches a monitor thread that creates one
 * probe thread per entry, then every _freq ms collects each entry's latest reading into an array
 * and passes it to the callback. Probes use a native ping when an entry has no port and a UDP
 * send/receive exchange when it has one, writing readings into a concurrent map keyed by the entry
 * string that the monitor reads. Calls go init, start, stop, and stop clears the entries, so each
 * restart needs a new init.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.LocalTGPACallback;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.cpp.NativeManager;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetLatencyMonitor {
    private String TAG = ConfigConsts.LOG_TAG;
    /**
     * Target entries as given, either "host" or "host:port"; index i pairs with index i of
     * _contentList, and the callback's array keeps the same order.
     */
    private List<String> _ipList = new ArrayList<String>();
    private String _ipListStr;
    private List<String> _contentList = new ArrayList<String>();
    private String _contentListStr;
    /**
     * Period in ms: the monitor sleeps this long between reports, and each probe aims to run once
     * per period.
     */
    private int _freq;
    private LocalTGPACallback _callback;

    private boolean hasInit = false;
    /**
     * Volatile because start and stop write it from the caller's thread while the monitor and
     * probe loops read it as their exit condition.
     */
    private volatile boolean isRunning = false;
    private Thread monitorThread;
    private List<Thread> probeThreads = new ArrayList<Thread>();

    // ping运行时的超时时间,单位ms
    private int timeout = 300;
    /**
     * One entry per target, keyed by the full entry string; probe threads write readings and the
     * monitor thread reads them, hence the concurrent map.
     */
    private Map<String, reportData> dateInfoMap = new ConcurrentHashMap<String, reportData>();

    /**
     * Lazy holder idiom: the instance is built when the holder class is first loaded, which the
     * JVM does once and thread-safely.
     */
    public static NetLatencyMonitor getInstance() {
        return NetLatencyMonitorInstance.INSTANCE;
    }

    private static class NetLatencyMonitorInstance {
        private static final NetLatencyMonitor INSTANCE = new NetLatencyMonitor();
    }

    private NetLatencyMonitor() {
    }

    /**
     * Pairs are taken up to the shorter list's length, so extra entries in either list are
     * dropped. A second call is ignored until stop() clears hasInit.
     */
    public void init(int freq, List<String> ipList, List<String> contentList, LocalTGPACallback callback) {
        if (hasInit) {
            LogUtil.e(TAG, "[NetLatencyMonitor.init] repeat init");
            return;
        }

        _freq = freq;
        _callback = callback;

        for (int i = 0; i < ipList.size() && i < contentList.size(); i++) {
            _ipList.add(ipList.get(i));
            if (i != 0) {
                _ipListStr = String.format("%s;", ipList.get(i));
            } else {
                _ipListStr = ipList.get(i);
            }

            _contentList.add(contentList.get(i));
            if (i != 0) {
                _contentListStr = String.format("%s;", contentList.get(i));
            } else {
                _contentListStr = contentList.get(i);
            }
        }
        // Set even when either list is empty; start then launches no probes and the callback
        // receives an empty array every period.
        hasInit = true;
    }


    public boolean start() {
        if (!hasInit) {
            LogUtil.e(TAG, "[NetLatencyMonitor.start] please init first");
            return false;
        }

        if (isRunning) {
            LogUtil.e(TAG, "[NetLatencyMonitor.start] task is running");
            return false;
        }

        // A previous monitor thread still alive after stop() is leaving its loop: wait for it to
        // end, so that a new thread is created below (not when start() is called from its callback).
        if (null != monitorThread && monitorThread.isAlive() && monitorThread != Thread.currentThread()) {
            try {
                monitorThread.join();
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "[NetLatencyMonitor.start]" + e.toString());
                return false;
            }
        }
        if (null == monitorThread || !monitorThread.isAlive()) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String domain = "";
                    String port = "";
                    // Splits each entry at ':': "host:8000" gives domain "host" and port "8000",
                    // while "host" leaves the port empty so its probe pings instead.
                    for (int i = 0; i < _ipList.size() && i < _contentList.size(); i++) {
                        port = "";
                        domain = _ipList.get(i).split(":")[0];
                        if (_ipList.get(i).split(":").length > 1) {
                            port = _ipList.get(i).split(":")[1];
                        }
                        // The map entry exists before its probe starts, so the probe's
                        // dateInfoMap.get calls find it; until the first reading its time is 0 and
                        // getRtt returns -1.
                        dateInfoMap.put(_ipList.get(i), new reportData(domain));
                        Thread probe = new Thread(new detectRtt(domain, port, _contentList.get(i)));
                        probeThreads.add(probe);
                        probe.start();
                    }

                    // Sized once per run; the same array is refilled and passed on every report,
                    // so a callback that keeps the reference sees later values.
                    long rtts[] = new long[_ipList.size()];
                    while (isRunning){
                        try {
                            // Sleeping first means the first report comes one period after start;
                            // stop's interrupt ends this sleep with an exception, caught below,
                            // after which the loop sees isRunning false and exits.
                            Thread.sleep(_freq);
                            for (int i = 0; i < _ipList.size(); i++){
                                // Each value is the entry's latest rtt in ms, or -1 when there is
                                // no reading yet or it is older than the window in getRtt.
                                rtts[i] = dateInfoMap.get(_ipList.get(i)).getRtt();
                            }
                            if (_callback != null) {
                                _callback.notifyTGPAInfo(rtts);
                            }
                        } catch (Exception e) {
                            LogUtil.e(ConfigConsts.LOG_TAG, "[NetLatencyMonitor.start.run][ERROR]" + e.toString());
                        }
                    }

                }
            });

            // Set before the thread starts, so its loop condition holds on the first check.
            isRunning = true;
            monitorThread.start();
        }
        return true;
    }

    public boolean stop() {
        // Clears the flag, wakes the threads from their sleeps and waits for them, so a later
        // init and start run with new settings.
        isRunning = false;
        try {
            // The monitor thread first: it is the one that starts the probe threads.
            if (monitorThread != null) {
                monitorThread.interrupt();
                // Waits at most 2 * timeout = 600 ms per thread; a thread still running after that
                // is left to end once it sees the flag.
                monitorThread.join(2 * timeout);
            }
            for (Thread t : probeThreads) {
                t.interrupt();
                t.join(2 * timeout);
            }
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "[NetLatencyMonitor.stop]" + e.toString());
        }
        probeThreads.clear();
        _ipList.clear();
        _contentList.clear();
        dateInfoMap.clear();
        hasInit = false;
        return true;
    }

    /**
     * 数据对象的封装
     */
    private class reportData {
        private String _ip;
        private long _rtt;
        private long _dataTime;

        public reportData(String ip) {
            _ip = ip;
        }

        /**
         * Stores the value with the current time, which getRtt uses to judge freshness; probe
         * failures are stored as -1.
         */
        public boolean refreshRttInfo(long rtt) {
            _dataTime = System.currentTimeMillis();
            _rtt = rtt;
            return true;
        }

        public long getRtt() {
            // 返回刷新的最新数据: a reading of the latest probe is at most one period (_freq) plus
            // the probe's timeout old; readings within one second always count
            if ((_dataTime + Math.max(_freq + timeout, 1000)) >= System.currentTimeMillis()) {
                return _rtt;
            } else {
                return -1;
            }
        }
    }

    /**
     * 侦测网络延时线程封装
     */
    private class detectRtt implements Runnable {
        private String _ip;
        private String _port;
        private String _ctx;
        private String _mapIndex;

        public detectRtt(String ip, String port, String content) {
            _ip = ip;
            _port = port;
            _ctx = content;
            // 与dateInfoMap中的key保持一致：无端口时key只有ip
            _mapIndex = (_port == null || _port.isEmpty()) ? _ip : String.format("%s:%s", _ip, _port);
        }

        @Override
        public void run() {
            try {
                // A null or empty port selects the native ping; only port strings longer than one
                // character go to the UDP path.
                if (_port == null || _port.length() <= 1) {
                    while (isRunning) {
                        long beginStamp = System.currentTimeMillis();
                        // The native ping gets the payload bytes and the timeout; a null or empty
                        // result is stored as -1.
                        String pingRtt = NativeManager.getInstance().ping(_ip, _ctx.getBytes(), 1, 50, timeout);
                        if (pingRtt == null || pingRtt.length() < 1) {
                            dateInfoMap.get(_mapIndex).refreshRttInfo(-1);
                        } else {
                            try {
                                // Keeps the integer part of the result: "23.7;" becomes "23.7",
                                // then "23"; a non-numeric result throws and is stored as -1.
                                String parts[] = pingRtt.replaceAll(";", "").split("\\.");
                                String realAvgTime = parts[0];
                                dateInfoMap.get(_mapIndex).refreshRttInfo(Long.parseLong(realAvgTime));
                            } catch (Exception e) {
                                dateInfoMap.get(_mapIndex).refreshRttInfo(-1);
                            }
                        }

                        long endStamp = System.currentTimeMillis();
                        // Sleeps the rest of the period: with _freq 1000 and a 120 ms probe it
                        // sleeps 880 ms; a probe lasting the whole period starts the next one at
                        // once.
                        long refreshT = _freq - (endStamp - beginStamp);
                        if (refreshT > 1) {
                            Thread.sleep(refreshT);
                        }
                    }
                } else {
                    // A non-numeric port makes Integer.valueOf throw; the outer catch logs it and
                    // this probe ends, so its entry reports -1 from then on.
                    InetSocketAddress socketAddr = new InetSocketAddress(_ip, Integer.valueOf(_port));
                    byte[] contentBytes = _ctx.getBytes();
                    byte[] receiPkg = new byte[1024];

                    // A payload starting with this marker and having more after it is sent as the
                    // bytes NetUtil.generateBytesFromString makes from the rest; other payloads go
                    // out as the string's default-charset bytes.
                    if (_ctx.startsWith("*#9527#") && _ctx.length() > "*#9527#".length()) {
                        String hexData = _ctx.substring(7);
                        contentBytes = NetUtil.generateBytesFromString(hexData);
                    }

                    if (contentBytes.length == 0) {
                        LogUtil.e(ConfigConsts.LOG_TAG, "[NetLatencyMonitor.detectRtt.run] contentBytes generate error");
                    }

                    DatagramPacket sendPkg = new DatagramPacket(contentBytes, contentBytes.length);
                    DatagramPacket receivePkg = new DatagramPacket(receiPkg, receiPkg.length);
                    DatagramSocket udpSocket = new DatagramSocket();

                    while (isRunning) {
                        // Set on every pass because the catch below may have replaced the socket.
                        udpSocket.setSoTimeout(timeout);
                        long beginStamp = System.currentTimeMillis();
                        long endStamp;
                        try {
                            if (!udpSocket.isConnected()) {
                                udpSocket.connect(socketAddr);
                            }
                            udpSocket.send(sendPkg);
                            // Blocks up to timeout ms; any datagram from the connected address
                            // ends the wait, and its content is not checked.
                            udpSocket.receive(receivePkg);
                            endStamp = System.currentTimeMillis();

                            dateInfoMap.get(_mapIndex).refreshRttInfo(endStamp - beginStamp);
                        } catch (Exception e) {
                            LogUtil.e(ConfigConsts.LOG_TAG, "[NetLatencyMonitor.detectRtt.run loop][ERROR]" + e.toString());
                            endStamp = System.currentTimeMillis();
                            udpSocket.close();
                            udpSocket = new DatagramSocket();
                        }
                        // endStamp is set on both paths, so a timed-out probe waits about _freq -
                        // timeout before retrying.
                        long refreshT = _freq - (endStamp - beginStamp);
                        if (refreshT > 1) {
                            Thread.sleep(refreshT);
                        }
                    }

                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, "[NetLatencyMonitor.detectRtt.run][ERROR]" + e.toString());
            }
        }
    }
}
