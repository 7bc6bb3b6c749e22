/*
 * Builds outbound request bytes and parses inbound ones. encodeToBytes chains buildRequest, which
 * wraps a header and the serialized body keyed by command id, into buildPkgReq, which makes the
 * outer package and passes it with the request to SecNative, then serializes the result. Inbound,
 * parsePkgRsp reads the outer package and parseResponse decompresses before reading a Response.
 * decodeStruct reads a body into a caller-chosen class. getCmdId and getRspClass derive the
 * command id and the response class from a request's simple class name.
 */
package com.tencent.bs.network;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.util.DeviceUtils2;
import com.tencent.bs.util.NetworkInfoProvider;
import com.tencent.bs.util.Logger2;
import com.tencent.bs.util.StringUtils2;
import com.tencent.bs.monitor.NetworkStatus;
import com.tencent.bs.network.codec.Compressor;
import com.tencent.bs.network.codec.HostAppInfoProvider;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.codec.RequestIdGenerator;
import com.tencent.bs.network.codec.ExtraInfoCollector;
import com.tencent.bs.network.jce.CMD;
import com.tencent.bs.network.jce.DeviceInfo;
import com.tencent.bs.network.jce.HostAppInfo;
import com.tencent.bs.network.jce.NetInfo;
import com.tencent.bs.network.jce.PkgReq;
import com.tencent.bs.network.jce.PkgReqHead;
import com.tencent.bs.network.jce.PkgRsp;
import com.tencent.bs.network.jce.ROMInfo;
import com.tencent.bs.network.jce.ReqHead;
import com.tencent.bs.network.jce.Request;
import com.tencent.bs.network.jce.Response;
import com.tencent.bs.network.jce.SDKInfo;
import com.tencent.bs.network.sec.SecManager;
import com.tencent.bs.network.sec.SecNative;

import java.util.HashMap;

public class ProtocolPackage {

    protected static String logTag = "ProtocolPackage_";

    /**
     * Added to the local clock for the header's server timestamp. It is private and never assigned
     * in this class, so it keeps its default 0.
     */
    private static long serverTimeOffset;

    /**
     * jceStruct is only null-checked here; its content never enters the header. Each info block is
     * filled and then logged before the next one starts.
     */
    private static ReqHead buildReqHead(JceStruct jceStruct, long clientTimeStamp) {
        if (null == jceStruct) {
            Logger2.info(logTag, "null == jceStruct");
            Logger2.info(logTag, "exit");
            return null;
        }

        ReqHead head = new ReqHead();
        // buildPkgReq copies this id into the outer package head, so both layers carry the same
        // request id.
        head.requestId = RequestIdGenerator.getInstance().next();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.androidId = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getAndroidId());
        deviceInfo.androidIdSdCard = "";

        String imeis[] = DeviceUtils2.getInstance().getImeis();
        // Requires getImeis to return at least two elements; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        deviceInfo.imei1 = StringUtils2.nullToEmpty(imeis[0]);
        deviceInfo.imei2 = StringUtils2.nullToEmpty(imeis[1]);
        deviceInfo.imsi1 = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getImsi());
        deviceInfo.macAddr = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getMacAddress());
        deviceInfo.manufacture = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getManufacturer());
        deviceInfo.product = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getProduct());
        deviceInfo.xResolution = DeviceUtils2.getInstance().getScreenWidth();
        deviceInfo.yResolution = DeviceUtils2.getInstance().getScreenHeight();
        deviceInfo.brand = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getBrand());
        deviceInfo.mode = StringUtils2.nullToEmpty(DeviceUtils2.getInstance().getModel());
        // Copies imei1 after its null-to-empty conversion, so qmei is never null.
        deviceInfo.qmei = StringUtils2.nullToEmpty(deviceInfo.imei1);
        head.deviceInfo = deviceInfo;
        {
            StringBuilder sb = new StringBuilder();
            sb.append("head.deviceInfo.androidId=").append(head.deviceInfo.androidId).append("\n");
            sb.append("head.deviceInfo.androidIdSdCard=").append(head.deviceInfo.androidIdSdCard).append("\n");
            sb.append("head.deviceInfo.imei=").append(head.deviceInfo.imei1).append("\n");
            sb.append("head.deviceInfo.imei2=").append(head.deviceInfo.imei2).append("\n");
            sb.append("head.deviceInfo.imsi=").append(head.deviceInfo.imsi1).append("\n");
            sb.append("head.deviceInfo.macAdress=").append(head.deviceInfo.macAddr).append("\n");
            sb.append("head.deviceInfo.manufacture=").append(head.deviceInfo.manufacture).append("\n");
            sb.append("head.deviceInfo.product=").append(head.deviceInfo.product).append("\n");
            sb.append("head.deviceInfo.xResolution=").append(head.deviceInfo.xResolution).append("\n");
            sb.append("head.deviceInfo.yResolution=").append(head.deviceInfo.yResolution).append("\n");
            sb.append("head.deviceInfo.brand=").append(head.deviceInfo.brand).append("\n");
            sb.append("head.deviceInfo.mode=").append(head.deviceInfo.mode).append("\n");
            sb.append("head.deviceInfo.qmei=").append(head.deviceInfo.qmei);
            Logger2.info(logTag, sb.toString());
        }

        head.extraInfo = ExtraInfoCollector.getInstance().collect();
        {
            StringBuilder sb = new StringBuilder();
            sb.append("head.extraInfo.sdCardTotalSize=").append(head.extraInfo.sdCardTotalSize).append("\n");
            sb.append("head.extraInfo.sdCardRemainSize=").append(head.extraInfo.sdCardRemainSize).append("\n");
            sb.append("head.extraInfo.ramRemainSize=").append(head.extraInfo.ramRemainSize).append("\n");
            sb.append("head.extraInfo.ramTotalSize=").append(head.extraInfo.ramTotalSize).append("\n");
            sb.append("head.extraInfo.cpuName=").append(head.extraInfo.cpuName).append("\n");
            sb.append("head.extraInfo.cpuCoresNum=").append(head.extraInfo.cpuCoresNum).append("\n");
            sb.append("head.extraInfo.cpuMaxFreq=").append(head.extraInfo.cpuMaxFreq).append("\n");
            sb.append("head.extraInfo.cpuMinFreq=").append(head.extraInfo.cpuMinFreq).append("\n");
            sb.append("head.extraInfo.romName=").append(head.extraInfo.romName).append("\n");
            sb.append("head.extraInfo.romVersion=").append(head.extraInfo.romVersion).append("\n");
            sb.append("head.extraInfo.fingerprint=").append(head.extraInfo.fingerprint).append("\n");
            sb.append("head.extraInfo.model=").append(head.extraInfo.model);
            Logger2.info(logTag, sb.toString());
        }

        NetworkStatus ni = NetworkInfoProvider.getNetworkStatus();
        NetInfo netInfo = new NetInfo();
        // A null status leaves NetInfo with the defaults from its constructor.
        if (ni != null) {
            if (ni.state != null) {
                // A null state leaves netType at its default while the other network fields are
                // still filled.
                netInfo.netType = ni.state.getValue();
            }
            // The boolean wap flag is sent as 1 or 0.
            if (ni.wap) {
                netInfo.isWap = 1;
            } else {
                netInfo.isWap = 0;
            }
            netInfo.extNetworkOperator = StringUtils2.nullToEmpty(ni.networkOperator);
            netInfo.extNetworkType = ni.networkType;
        }
        head.netInfo = netInfo;
        {
            StringBuilder sb = new StringBuilder();
            sb.append("head.netInfo.netType=").append((int) head.netInfo.netType).append("\n");
            sb.append("head.netInfo.extNetworkOperator=").append(head.netInfo.extNetworkOperator).append("\n");
            sb.append("head.netInfo.isWap=").append((int) head.netInfo.isWap).append("\n");
            sb.append("head.netInfo.extNetworkType=").append(head.netInfo.extNetworkType);
            Logger2.info(logTag, sb.toString());
        }

        HostAppInfo hostAppInfo = new HostAppInfo();
        hostAppInfo.hostPackageName = SdkContext.getInstance().getPackageName();
        hostAppInfo.hostVersionCode = SdkContext.getInstance().getVersionCode();
        hostAppInfo.hostSignature = StringUtils2.nullToEmpty(HostAppInfoProvider.getInstance().getSignature());
        hostAppInfo.appKey = StringUtils2.nullToEmpty(SecManager.getInstance().getAppKey());
        hostAppInfo.hostTargetSDKVersion = HostAppInfoProvider.getInstance().getTargetSdkVersion();
        head.hostAppInfo = hostAppInfo;
        {
            StringBuilder sb = new StringBuilder();
            sb.append("head.hostAppInfo.hostPackageName=").append(head.hostAppInfo.hostPackageName).append("\n");
            sb.append("head.hostAppInfo.hostVersionCode=").append(head.hostAppInfo.hostVersionCode).append("\n");
            sb.append("head.hostAppInfo.hostSignature=").append(head.hostAppInfo.hostSignature).append("\n");
            sb.append("head.hostAppInfo.hostTargetSDKVersion=").append(head.hostAppInfo.hostTargetSDKVersion);
            Logger2.info(logTag, sb.toString());
        }

        ROMInfo romInfo = new ROMInfo();
        romInfo.sysVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        romInfo.sysVersionName = Build.VERSION.RELEASE;

        // sysId is set only when a context exists; otherwise ROMInfo keeps its default.
        if (null != SdkContext.getInstance().getContext()) {
            romInfo.sysId = StringUtils2.nullToEmpty(Settings.Secure.getString(SdkContext.getInstance().getContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        head.romInfo = romInfo;
        Logger2.info(logTag, "head.romInfo.sysVersionCode=" + head.romInfo.sysVersionCode + "\n"
                + "head.romInfo.sysVersionName=" + head.romInfo.sysVersionName + "\n"
                + "head.romInfo.sysId=" + head.romInfo.sysId);

        SDKInfo sdkInfo = new SDKInfo();
        sdkInfo.name = StringUtils2.nullToEmpty(SdkContext.getInstance().getAppName());
        sdkInfo.sdkQua = StringUtils2.nullToEmpty(SdkContext.getInstance().getSdkQua());
        head.sdkInfo = sdkInfo;

        head.svrTimestamp = serverTimeOffset + System.currentTimeMillis();
        // Zero or a negative value means "use now". For example, passing 0 records the current
        // millis, and passing 12345 records 12345.
        if (clientTimeStamp > 0) {
            head.clientTimestamp = clientTimeStamp;
        } else {
            head.clientTimestamp = System.currentTimeMillis();
        }

        Logger2.info(logTag, "head.sdkInfo.name=" + head.sdkInfo.name);

        head.yybVersion = SdkContext.getInstance().getYybVersion();

        return head;
    }

    /**
     * Returns null for a null struct. Otherwise it returns a Request whose body map holds one
     * entry: the serialized struct under getCmdId's result, which is -1 when the name does not
     * resolve.
     */
    private static Request buildRequest(JceStruct jceStruct, long clientTimeStamp) {
        Logger2.info(logTag, "enter");
        if (null == jceStruct) {
            Logger2.info(logTag, "null == jceStruct");
            Logger2.info(logTag, "exit");
            return null;
        }

        Request request = new Request();
        request.head = buildReqHead(jceStruct, clientTimeStamp);

        int cmdId = getCmdId(jceStruct);

        request.mpReq = new HashMap<Integer, byte[]>();
        request.mpReq.put(cmdId, JceSerializer.serialize(jceStruct));

        Logger2.info(logTag, "exit");
        return request;
    }

    /**
     * Synchronized on the class, so calls from different threads reach SecNative.encryptRequest
     * one at a time. The head is never null here because buildRequest rejects only a null struct
     * before building it.
     */
    private synchronized static PkgReq buildPkgReq(Request request) {
        if (null == request) {
            return null;
        }

        PkgReq pkgReq = new PkgReq();
        pkgReq.head = new PkgReqHead();
        pkgReq.head.requestId = request.head.requestId;
        // mid comes from the single getImei value, not from the getImeis array used in the header.
        pkgReq.head.mid = DeviceUtils2.getInstance().getImei();

        // The inner Request is not serialized here. It goes with pkgReq to SecNative, and pkgReq
        // is returned as that call leaves it.
        SecNative.get().encryptRequest(request, pkgReq);

        return pkgReq;
    }

    /**
     * Encode jce struct to bytes.
     *
     * @param jceStruct jce struct
     * @return return encoded bytes
     */
    public static byte[] encodeToBytes(JceStruct jceStruct, long clientTimeStamp) {
        // A null struct makes buildRequest and then buildPkgReq return null, so serialize receives
        // null.
        return JceSerializer.serialize(buildPkgReq(buildRequest(jceStruct, clientTimeStamp)));
    }

    public static PkgRsp parsePkgRsp(byte[] buf) {
        // Buffers shorter than 4 bytes are rejected before reading. Any read failure also yields
        // null, so callers see null for both short and malformed input.
        if (buf == null || buf.length < 4) {
            return null;
        }

        PkgRsp pkgRsp = new PkgRsp();
        try {
            JceInputStream jceInputStream = new JceInputStream(buf);
            // Strings in the buffer are decoded as UTF-8.
            jceInputStream.setServerEncoding("utf-8");
            pkgRsp.readFrom(jceInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            pkgRsp = null;
        }

        return pkgRsp;
    }

    public static Response parseResponse(byte[] buf) {
        if (buf == null) {
            return null;
        }

        Response resp = null;
        try {
            // The body is decompressed first; an exception from decompression or from reading
            // yields null.
            byte[] decompressBuf = Compressor.decompress(buf);
            resp = new Response();
            JceInputStream jceInputStream = new JceInputStream(decompressBuf);
            jceInputStream.setServerEncoding("utf-8");
            resp.readFrom(jceInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            resp = null;
        }

        return resp;
    }

    public static JceStruct decodeStruct(byte[] buf, Class<? extends JceStruct> responseClass) {
        if (buf == null) {
            return null;
        }

        JceStruct jceStruct = null;
        try {
            // newInstance needs an accessible no-argument constructor. Failure to instantiate or
            // to read the buffer returns null.
            jceStruct = responseClass.newInstance();
            JceInputStream jceInputStream = new JceInputStream(buf);
            jceInputStream.setServerEncoding("utf-8");
            jceStruct.readFrom(jceInputStream);
        } catch (Exception e) {
            e.printStackTrace();
            jceStruct = null;
        }

        return jceStruct;
    }

    /**
     * Strips one suffix before lookup: "LoginRequest" and "LoginReq" both become "Login", while a
     * name with neither suffix is passed on unchanged. Any Throwable from CMD.convert or value()
     * yields -1.
     */
    public static int getCmdId(JceStruct jceStruct) {
        if (jceStruct == null) {
            return -1;
        }

        int cmdId = -1;
        String simpleName = jceStruct.getClass().getSimpleName();
        Logger2.info(logTag, "simpleName = " + simpleName);
        if (simpleName.endsWith("Request")) {
            simpleName = simpleName.substring(0, simpleName.length() - ("Request").length());
        } else if (simpleName.endsWith("Req")) {
            simpleName = simpleName.substring(0, simpleName.length() - ("Req").length());
        }

        try {
            cmdId = CMD.convert(simpleName).value();
        } catch (Throwable e) {
            Logger2.error(logTag, ">getCmdId" + e.getMessage());
            cmdId = -1;
        }

        return cmdId;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends JceStruct> getRspClass(JceStruct reqJceStructData) {
        String reqName = reqJceStructData.getClass().getSimpleName();
        String postFix1 = "Request";
        String postFix2 = "Response";

        if (reqName.endsWith("Req")) {
            postFix1 = "Req";
            postFix2 = "Rsp";
        }

        String pkgName = reqJceStructData.getClass().getPackage().getName();
        String rspName = reqName.substring(0, reqName.length() - (postFix1).length()) + postFix2;

        String rspClassName = pkgName + "." + rspName;
        Class<JceStruct> rspClass = null;
        try {
            // The unchecked cast does not verify that the loaded class extends JceStruct. A
            // missing class is logged and null is returned.
            rspClass = (Class<JceStruct>) Class.forName(rspClassName);
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "[getRspClassFromReq] error:" + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "[getRspClassFromReq] error:" + e.getMessage());
        }

        if (rspClass != null) {
            Log.i(logTag, "[getRspClassFromReq] request :" + reqName + ",response:" + rspClass.getName());
        } else {
            Log.e(logTag, "[getRspClassFromReq] request :" + reqName + ",response is NULL");
        }

        return rspClass;
    }

}
