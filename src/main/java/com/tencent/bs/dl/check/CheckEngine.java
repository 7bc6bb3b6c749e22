/*
 * Asks the server whether a downloaded APK counts as a Tencent download, and routes the reply to a
 * weakly held callback. sendRequest builds the request from a DownloadInfo, including the
 * upper-case hex MD5 of the archive's first signing certificate, and passes it to BaseEngine.send.
 * BaseEngine later calls onFinished with the same request id, which goes to onSuccess when the
 * response has the expected type and to onFailure otherwise.
 */
package com.tencent.bs.dl.check;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.dl.common.DownloadInfo;
import com.tencent.bs.dl.jce.CheckIsTencentDownAppRequest;
import com.tencent.bs.dl.jce.CheckIsTencentDownAppResponse;
import com.tencent.bs.network.engine.BaseEngine;
import com.tencent.bs.util.Logger2;
import com.tencent.bs.util.Md5Utils;

import java.io.File;
import java.lang.ref.WeakReference;

final class CheckEngine extends BaseEngine {
    /**
     * Held weakly so the engine does not keep its owner alive; CheckManager sets it once in its
     * constructor.
     */
    WeakReference<CheckCallback> listener;

    /**
     * Returns -1 without sending when the file is not ready; otherwise it returns the id from
     * send, which onFinished later reports.
     */
    public final int sendRequest(DownloadInfo info) {
        JceStruct req = buildRequest(info);
        if (req == null) {
            return -1;
        }
        return send(req);
    }

    private static CheckIsTencentDownAppRequest buildRequest(DownloadInfo info) {
        if (!info.isFileReady()) {
            return null;
        }
        CheckIsTencentDownAppRequest req = new CheckIsTencentDownAppRequest();
        req.apkid = info.apkId;
        req.appId = info.appId;
        req.fileSavePath = info.filePath;
        req.fileSaveTime = (new File(info.filePath)).lastModified();
        req.pkgName = info.packageName;
        req.url = info.url;
        Signature[] sigs;
        // Any failure reading the signatures, such as null package info or an empty signature
        // array, is logged, and the request is still sent with pkgSig unset.
        try {
            sigs = SdkContext.getInstance().getContext()
                    .getPackageManager()
                    .getPackageArchiveInfo(info.filePath, PackageManager.GET_SIGNATURES)
                    .signatures;
            byte[] md5Sigs = sigs[0].toByteArray();
            req.pkgSig = Md5Utils.md5HexUpper(md5Sigs);
            Logger2.debug("CheckTDEngine_", ">buildRequest pkgSig:" + req.pkgSig);
        } catch (Throwable e) {
            Logger2.error("CheckTDEngine_", ">buildRequest " + e.getMessage());
        }
        return req;
    }

    @Override
    protected final void onFinished(int requestId, JceStruct request, JceStruct response, int errorCode) {
        Logger2.info("CheckTDEngine_", ">onFinished " +
            requestId + "|" + errorCode + "|" + listener);
        if (listener == null) {
            return;
        }

        CheckCallback callback = listener.get();
        if (response instanceof CheckIsTencentDownAppResponse) {
            callback.onSuccess(requestId, (CheckIsTencentDownAppResponse) response);
        } else {
            callback.onFailure(requestId, errorCode);
        }
    }

    public interface CheckCallback {
        void onSuccess(int reqId, CheckIsTencentDownAppResponse response);

        void onFailure(int reqId, int errorCode);
    }
}
