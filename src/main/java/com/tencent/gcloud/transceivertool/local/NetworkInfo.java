/*
 * Probes one server over UDP for delay, loss and download rate, each in its own background thread.
 * The delay thread resolves the host, times ten single request/reply exchanges on fresh sockets,
 * then sends a burst of _count packets on one socket while separate sender and receiver threads
 * count packets for the loss figure. The rate thread sends one request carrying packet size and
 * duration to a second port and counts the bytes that return within _duration ms. The stop methods
 * clear volatile flags that every loop checks, and nothing sets them back, so a stopped instance
 * does not probe again.
 */
package com.tencent.gcloud.transceivertool.local;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class NetworkInfo {
    private String _ip = "";

    /**
     * Size in bytes of the rate request packet, which also goes into the request's header.
     */
    private int _size = 32;
    /**
     * Number of packets in the burst phase of the delay probe.
     */
    private int _count = 16;
    /**
     * Rate window in ms; it is also sent in the request and used as the rate socket's receive
     * timeout.
     */
    private int _duration = 500;
    /**
     * Receive timeout in ms for the delay and burst sockets.
     */
    private int _sotimeout = 200;

    /**
     * -1 until the rate thread finishes; until then getRate falls back to the partial totals.
     */
    private volatile long _rate = -1;
    /**
     * Samples in ms from the ten single probes, -1 for each probe that failed or timed out.
     */
    private ArrayList<Integer> _delayList = new ArrayList<Integer>();
    private String _clientIp = "";
    private String _realIp="";

    /**
     * Bytes and ms of the current rate run, updated after each reply inside the window.
     */
    private volatile long rateTotalNum = 0;
    private volatile long rateTotalTime = 0;
    /**
     * Burst packets sent and received; loss comes from their difference.
     */
    private volatile long detectSendNum = 0;
    private volatile long detectRecvNum = 0;

    private volatile boolean delayCanRunable = true;
    private volatile boolean rateCanRunable = true;

    private Thread _detectNetThread;
    private Thread _detectRateThread;

    private final int DEFAULTRECEIVEBUFFERSIZE = 1024;
    private final int RATEPORT = 41000;
    private final int UDPPORT = 40000;
    /**
     * Gap in ms after each burst packet.
     */
    private final int sendPkgInterval = 5;
    /**
     * Extra ms the receiver keeps listening beyond the time the burst needs.
     */
    private final int receiveWaitTime = 3000;

    /**
     * Fixed payload of every delay probe and burst packet.
     */
    private byte[] contentBytes = new byte[]{
            0x9, 0x0, 0x9, 0x0, 0xA, 0x0, 0x0, 0x0, 0xA, 0x0, 0x0, 0x0, 0x50, 0x10, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, (byte) 0x86, 0x47, (byte) 0xF3, 0x13
    };

    public NetworkInfo(String ip, int size, int count, int duration, int timeout) {
        _ip = ip;
        _size = size;
        _count = count;
        _duration = duration;
        _sotimeout = timeout;
    }

    public String getIp() {
        return _ip;
    }
    public String getRealIp(){return _realIp;}
    public String getClientIp(){return _clientIp;}

    /**
     * Averages only positive samples: [20, -1, 30, 0] gives (20 + 30) / 2 = 25. Returns -1 when no
     * sample is positive, including before any probe ran.
     */
    public float getAvgDelay() {

        int avg = 0;
        int count=0;
        for (int i : _delayList) {
            if (i > 0) {
                avg += i;
                count++;
            }
        }
        if (avg == 0) {
            return -1;
        }

        if (count > 0) {
            return (float) avg / count;
        } else {
            return -1;
        }

    }

    /**
     * Fraction of burst packets lost: 16 sent and 12 received gives 4 / 16 = 0.25. Returns -1 if
     * nothing was sent or more replies than packets were counted.
     */
    public float getAvgLoss() {
        if (detectSendNum <= 0 || detectSendNum < detectRecvNum) {

            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.getAvgLoss] detectSendNum=%d,detectRecvNum=%d", detectSendNum, detectRecvNum));
            return -1;
        } else {
            return (float)(detectSendNum - detectRecvNum) / (float)detectSendNum;
        }

    }

    /**
     * Rate in KB/s as text, from _rate once the rate thread has set it, otherwise from the totals
     * so far. Integer division runs left to right: 51200 bytes in 500 ms gives 51200 / 1024 = 50,
     * then 50 * 1000 / 500 = 100; under 1024 bytes gives 0.
     */
    public String getRate() {
        if (_rate != -1) {
            return String.valueOf(_rate);
        } else {
            if (rateTotalTime == 0 || rateTotalNum == 0) {
                return "-1";
            } else {
                return String.valueOf(rateTotalNum / 1024 * 1000 / rateTotalTime);
            }
        }
    }

    public void startDelayDetect() {
        String threadName = String.format("tranceiverDetectNetThread_%s", _ip);
        _detectNetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] detect speedSvr start");
                try {
                    // The probes use the resolved address; if resolving fails the thread ends
                    // without samples, and the delay figures stay -1.
                    InetAddress inetaddr = InetAddress.getByName(_ip);
                    _realIp = inetaddr.getHostAddress();
                }catch (Exception e){
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startDelayDetect] parse ip[%s] error:%s", _ip,e.toString()));
                    return;
                }

                udpDetectDelay(_realIp, _size);
                LogUtil.i(ConfigConsts.LOG_TAG, "[NetworkInfo.startDelayDetect] detect speedSvr end");
            }
        }, threadName);
        _detectNetThread.start();
    }

    public void stopDelayDetect() {
        delayCanRunable = false;
        if (_detectNetThread != null && _detectNetThread.isAlive()) {
            // The interrupt ends a Thread.sleep in the polling loop; the flag stops each loop at
            // its next check.
            _detectNetThread.interrupt();
        }
    }

    public void startRateDetect() {
        String threadName = String.format("tranceiverDetectRateThread_%s", _ip);
        _detectRateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress inetaddr = InetAddress.getByName(_ip);
                    _realIp = inetaddr.getHostAddress();
                }catch (Exception e){
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startRateDetect] parse ip error:%s", e.toString()));
                    return;
                }

                // Reset so getRate does not show an earlier run's totals while this one starts.
                rateTotalTime = 0;
                rateTotalNum = 0;
                LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr start", _realIp));
                _rate = udpDetectRate(_realIp, _size);

                LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr end", _realIp));
            }
        }, threadName);
        _detectRateThread.start();
    }

    public void stopRateDetect() {
        rateCanRunable = false;
        if (_detectRateThread != null && _detectRateThread.isAlive()) {
            _detectRateThread.interrupt();
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.stopRateDetect] interrupu[%s] rateSvr thread", _realIp));
        }

    }

    /**
     * Reflects only the delay thread, not the rate thread.
     */
    public boolean isDetectRunning() {
        if (_detectNetThread != null && _detectNetThread.isAlive() ) {
            return true;
        } else {
            return false;
        }
    }

    public String generateResult() {
        // Host, resolved address, delay to two decimals, loss to four, and rate, separated by
        // spaces.
        return String.format("%s %s %.2f %.4f %s", _ip,_realIp, getAvgDelay(), getAvgLoss(), getRate());
    }


    public String generateDetail() {
        // The delay list prints in list form such as [20, -1, 30], and the ';' at the end lets
        // several entries be joined.
        return String.format("%s %s %s %s %d;", _ip,_realIp,_clientIp, _delayList, _rate);
    }

    /**
     * Returns -1 when the flag is cleared midway, else 0.
     */
    private long udpDetectDelay(String ip, int size) {
        DatagramPacket sendPkg = new DatagramPacket(contentBytes, contentBytes.length);
        InetSocketAddress socketAddr = new InetSocketAddress(ip, UDPPORT);
        byte[] receiPkg = new byte[DEFAULTRECEIVEBUFFERSIZE];
        DatagramPacket receivePkg = new DatagramPacket(receiPkg, receiPkg.length);

        //每次新建socket，探测10次延时
        for (int i = 0; i < 10; i++) {
            DatagramSocket udpSocket = null;
            try {
                if(!delayCanRunable){
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false",ip));
                    return -1;
                }
                udpSocket = new DatagramSocket();
                udpSocket.setSoTimeout(_sotimeout);
                if (!udpSocket.isConnected()) {
                    udpSocket.connect(socketAddr);
                }

                udpSocket.send(sendPkg);
                // Timing starts once send returns and ends when any reply arrives within
                // _sotimeout; a timeout throws and is recorded as -1 below.
                long beginStamp = System.currentTimeMillis();
                udpSocket.receive(receivePkg);
                _delayList.add((int)(System.currentTimeMillis() - beginStamp));
            } catch (Exception e) {
                _delayList.add(-1);
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s %s",ip,e.toString()));
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }

        //使用同一个socket连续发包
        if (_count > 0) {
            DatagramSocket udpSocket = null;
            try {
                udpSocket = new DatagramSocket();
                udpSocket.setSoTimeout(_sotimeout);
                if (!udpSocket.isConnected()) {
                    udpSocket.connect(socketAddr);
                }

                //UDP socket接收是阻塞的，无法立刻中断，用独立线程分别发包和收包
                SendPkg sendTask = new SendPkg();
                sendTask.setUdpSocket(udpSocket);
                Thread sendPkgThread = new Thread(sendTask);
                sendPkgThread.start();

                ReceivePkg receiveTask = new ReceivePkg();
                receiveTask.setUdpSocket(udpSocket);
                Thread receivePkgThread = new Thread(receiveTask);
                receivePkgThread.start();

                //主线程睡眠，等待固定次数或者接收线程结束
                for(int i=0;i<_count*2;i++){
                    if(!delayCanRunable){
                        LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false",ip));
                        return -1;
                    }

                    if(receiveTask.getTaskStatus()){
                        LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s receive pkg task has done",ip));
                        break;
                    }
                    Thread.sleep(100);
                }

                // Closing makes a receive still blocked in the receiver thread throw; the finally
                // closes again, which has no effect on a closed socket.
                if (udpSocket != null) {
                    try {
                        udpSocket.close();
                    } catch (Exception e) {
                        LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s %s",ip,e.toString()));
                    }
                }
            } catch (Exception e) {
                LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectDelay]ip=%s %s",ip,e.toString()));
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }

        return 0;
    }


    /**
     * Sends _count copies of the payload on the shared socket and sleeps sendPkgInterval ms after
     * each. Only sends that do not throw are counted; a failed send skips its sleep.
     */
    private class SendPkg implements Runnable {
        private DatagramSocket udpSocket;
        void setUdpSocket(DatagramSocket socket) {
            udpSocket = socket;
        }

        public void run(){
            DatagramPacket sendPkg = new DatagramPacket(contentBytes,contentBytes.length);
            int i=0;
            for(i=0; i<_count; i++){
                if(!delayCanRunable){
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.SendPkg] interrupt[%s] delaySvr thread, stop send pkg,has send %d[%d] pkgs", _ip,i,_count));
                    return;
                }

                try {
                    udpSocket.send(sendPkg);
                    detectSendNum++;
                    Thread.sleep(sendPkgInterval);
                }catch (Exception e){
                    LogUtil.i(ConfigConsts.LOG_TAG, String.format("[%s]send pkg fail:%s",_ip,e.toString()));
                }
            }
            LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.SendPkg] nomal done [%s] delaySvr thread, done send pkg,has send %d[%d] pkgs", _ip,i,_count));
        }
    }

    private class ReceivePkg implements Runnable{
        private DatagramSocket udpSocket;
        private volatile boolean delaytaskDone=false;
        void setUdpSocket(DatagramSocket socket) {
            udpSocket = socket;
        }

        boolean getTaskStatus(){
            return delaytaskDone;
        }

        public void run(){

            byte[] receiPkg = new byte[DEFAULTRECEIVEBUFFERSIZE];
            DatagramPacket receivePkg = new DatagramPacket(receiPkg, receiPkg.length);
            long beginStamp = System.currentTimeMillis();
            // Listening deadline from start: _count * sendPkgInterval + receiveWaitTime, so 16 * 5
            // + 3000 = 3080 ms for 16 packets.
            long endStamp = beginStamp + _count*sendPkgInterval + receiveWaitTime;
            int deepCount=0;

           // Ends at the deadline or once detectRecvNum reaches _count, and any datagram counts as
           // a reply. Each receive waits up to _sotimeout, and a timeout is only logged, so the
           // loop tries again.
           while(beginStamp<endStamp && detectRecvNum <_count){
               deepCount++;
               if(!delayCanRunable){
                   LogUtil.i(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.ReceivePkg] interrupt[%s] delaySvr thread, stop receive pkg,loop %d times,has receive %d[%d] pkgs", _ip,deepCount,detectRecvNum,_count));
                   delaytaskDone=true;
                   return;
               }

               try {
                   udpSocket.receive(receivePkg);
                   detectRecvNum++;
               }catch (Exception e){
                   LogUtil.i(ConfigConsts.LOG_TAG, String.format("at the [%d] time, receive ERROR:%s",deepCount,e.toString()));
               }
               beginStamp = System.currentTimeMillis();
           }
           // Set on every exit path so the polling loop in udpDetectDelay can stop early.
           delaytaskDone=true;
        }

    }

    /**
     * Returns KB/s over the span from sending the request to the last reply counted, or -1 when no
     * time passed between the two, as when nothing arrives or setup throws.
     */
    private long udpDetectRate(String ip, int size) {
        long beginStamp = System.currentTimeMillis();
        long endStamp = beginStamp;
        InetSocketAddress socketAddr;
        DatagramPacket sndPkg;
        DatagramSocket udpSocket = null;
        byte[] receiPkg = new byte[DEFAULTRECEIVEBUFFERSIZE];
        DatagramPacket receivePkg;
        int count = 0;
        long totalReceiveBytes = 0;

        try {
            udpSocket = new DatagramSocket();
            udpSocket.setSoTimeout(_duration);

            socketAddr = new InetSocketAddress(ip, RATEPORT);

            // Layout: bytes 0-1 hold the size and bytes 2-3 the duration, both big-endian, then
            // from byte 4 comes the current time in ms as decimal text; the rest stays zero. size
            // must leave room for the header and that text, or arraycopy throws and the result is
            // -1.
            byte[] sndPkgBytes = new byte[size];

            // The short cast keeps the low 16 bits, so size 1024 is sent as 0x04 0x00.
            byte[] sndSizeBytes = intToBytesBig((short) size);
            sndPkgBytes[0] = sndSizeBytes[0];
            sndPkgBytes[1] = sndSizeBytes[1];

            byte[] durationBytes = intToBytesBig((short) _duration);
            sndPkgBytes[2] = durationBytes[0];
            sndPkgBytes[3] = durationBytes[1];

            long nowTimeStamp = System.currentTimeMillis();
            byte[] nowTimeStampBytes = String.valueOf(nowTimeStamp).getBytes();
            System.arraycopy(nowTimeStampBytes, 0, sndPkgBytes, 4, nowTimeStampBytes.length);

            sndPkg = new DatagramPacket(sndPkgBytes, sndPkgBytes.length);
            receiPkg = new byte[DEFAULTRECEIVEBUFFERSIZE];
            receivePkg = new DatagramPacket(receiPkg, receiPkg.length);

            if (!udpSocket.isConnected()) {
                udpSocket.connect(socketAddr);
            }

            udpSocket.send(sndPkg);
            beginStamp = System.currentTimeMillis();
            endStamp = beginStamp;

            // Counts replies until one arrives after _duration ms or a receive waits _duration ms
            // without one; that timeout leaves through the catch with endStamp at the last reply.
            while (true) {
                if(!rateCanRunable){
                    break;
                }
                // A fresh packet on each pass restores the full buffer length, which receive
                // shrinks to the size of the datagram it got.
                receivePkg = new DatagramPacket(receiPkg, receiPkg.length);
                udpSocket.receive(receivePkg);
                endStamp = System.currentTimeMillis();
                // A reply past the window is still added here, and endStamp moves, before the
                // break, so the returned rate includes it while rateTotalNum does not.
                totalReceiveBytes += receivePkg.getLength();

                if (endStamp - beginStamp <= _duration) {
                    count++;

                    //目前仅接受不回复，先统计接受大小，和接受用时
                    rateTotalNum = totalReceiveBytes;
                    rateTotalTime = endStamp - beginStamp;
                } else {
                    break;
                }
            }

            if (udpSocket != null) {
                try {
                    udpSocket.close();
                } catch (Exception e) {
                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectRate]ip=%s %s",ip,e.toString()));
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetworkInfo.udpDetectRate]ip=%s %s",ip,e.toString()));
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        long usedTime = endStamp - beginStamp;
        LogUtil.i(ConfigConsts.LOG_TAG,
                String.format("[NetworkInfo.udpDetectRate]%s count=%d cost=%d total=%d", _realIp,count, usedTime, totalReceiveBytes));

        if (usedTime > 0) {
            // Same arithmetic as getRate: 102400 bytes over 800 ms gives 100 * 1000 / 800 = 125.
            return  (totalReceiveBytes) /1024*1000 / usedTime;
        } else {
            return -1;
        }
    }


    /**
     * High byte first: 500 (0x01F4) becomes {0x01, 0xF4}.
     */
    private static byte[] intToBytesBig(short x) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((x >> 8) & 0xFF);
        bytes[1] = (byte) (x & 0xFF);
        return bytes;
    }
}
