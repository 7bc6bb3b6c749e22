/*
 * A singleton Handler on its own HandlerThread, which runs update checks one at a time.
 * handleMessage makes sure the SDK context is set, creates one ApkInfoEngine on first use, copies
 * the message's params into a GetApkInfoReq and sends it. A send that throws or returns a negative
 * id is reported to the listeners at once. Otherwise the engine's onFinished reports the result
 * later, with either the update list or an error code.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.network.engine.BaseEngine;
import com.tencent.tmassistantbase.network.NetworkManager;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the update checks on its own thread: what 5 (obj: the List of ApkUpdateParam) asks the
 * server with the protocol client's GetApkInfo command and hands the answer to the listeners.
 */
public class ApkUpdateMessageHandler extends Handler {
    public static final int MSG_GET_APK_INFO = 5;
    private static ApkUpdateMessageHandler instance;
    /**
     * The list is copy-on-write, so a listener added from another thread does not disturb a
     * notification in progress.
     */
    private final List<ApkUpdateListener> listeners = new CopyOnWriteArrayList<ApkUpdateListener>();
    private ApkInfoEngine engine;

    private ApkUpdateMessageHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized ApkUpdateMessageHandler getInstance() {
        if (instance == null) {
            // The thread is started before the handler is built, because getLooper returns null
            // for a thread that has not started.
            HandlerThread thread = new HandlerThread("TMSelfUpdate_ApkUpdate");
            thread.start();
            instance = new ApkUpdateMessageHandler(thread);
        }
        return instance;
    }

    public void addListener(ApkUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void release() {
        // Drops pending checks and all listeners. A check already sent can still finish, but its
        // result reaches no listener.
        removeMessages(MSG_GET_APK_INFO);
        listeners.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != MSG_GET_APK_INFO) {
            return;
        }
        if (SdkContext.getInstance().getContext() == null && NetworkManager.getInstance().getContext() != null) {
            SdkContext.getInstance().init(NetworkManager.getInstance().getContext());
        }
        if (engine == null) {
            // Created on first use and reused for every later check.
            engine = new ApkInfoEngine();
        }
        GetApkInfoReq req = new GetApkInfoReq();
        // msg.obj must be a non-null List of ApkUpdateParam. The request holds a copy, so later
        // changes to the sender's list do not alter it.
        req.params = new ArrayList<ApkUpdateParam>((List<ApkUpdateParam>) msg.obj);
        int id;
        try {
            id = engine.send(req);
        } catch (Exception e) {
            // e.g. SecNative without app key or secret: a failed check, and the thread goes on
            TMLog.e("TMSelfUpdate_ApkUpdateMessageHandler", "GetApkInfo not sent", e);
            id = -1;
        }
        TMLog.i("TMSelfUpdate_ApkUpdateMessageHandler", "GetApkInfo reqId=" + id);
        // A negative id, including the -1 from a send that threw, is reported here; any other id
        // is answered through onFinished.
        if (id < 0) {
            notifyListeners(id, null);
        }
    }

    private void notifyListeners(int errorCode, List<TMAppUpdateInfo> infos) {
        for (ApkUpdateListener listener : listeners) {
            try {
                listener.onCheckUpdateFinished(errorCode, infos);
            } catch (Exception e) {
                // The exception is logged and the remaining listeners still get the result.
                TMLog.e("TMSelfUpdate_ApkUpdateMessageHandler", "listener", e);
            }
        }
    }

    private class ApkInfoEngine extends BaseEngine {
        int send(GetApkInfoReq req) {
            return super.send(req);
        }

        @Override
        protected void onFinished(int requestId, JceStruct request, JceStruct response, int result) {
            if (response instanceof GetApkInfoRsp && ((GetApkInfoRsp) response).ret == 0) {
                GetApkInfoRsp rsp = (GetApkInfoRsp) response;
                // Success needs a GetApkInfoRsp with ret 0. A null update list becomes an empty
                // one, so on success listeners always get a list.
                notifyListeners(0, rsp.updateInfos == null ? new ArrayList<TMAppUpdateInfo>() : rsp.updateInfos);
            } else {
                // The error code is the response's ret when the response is a GetApkInfoRsp, and
                // otherwise the engine's result.
                notifyListeners(response instanceof GetApkInfoRsp ? ((GetApkInfoRsp) response).ret : result, null);
            }
        }
    }
}
