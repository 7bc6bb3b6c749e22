/*
 * Collects device and session facts once, then sends events and files through whichever optional
 * reporting SDK can be found at runtime. init() copies ids from TransceiverManager and Build
 * values into instance fields, then calls checkReportSdk(). That method looks the SDK classes up
 * by reflection and caches their Method handles and availability flags in static fields.
 * report2Tdm() merges the cached facts with the caller's map and sends them through TDM, falling
 * back to beacon. upload2Tdm() sends a file either as TDM binary or by HTTPS PUT. init() must run
 * first; until then both flags are false and the common fields are null.
 */
package com.tencent.gcloud.transceivertool.report;

import android.os.Build;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.util.DeviceInfoUtil;
import com.tencent.gcloud.transceivertool.util.FileUtil;
import com.tencent.gcloud.transceivertool.util.HttpUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @desc 和上报有关内容基类
 */
public class ReportBase {

    // 上报普通变量相关
    private String appid;
    private String open_id;
    private String xid;
    private String executeScene;
    private String sdk_version;
    private String manufacturer;
    private String model;
    /**
     * Holds "true" or "false" from DeviceInfoUtil.isRunningOnEmulator(), not a phone type.
     */
    private String mobile_type;
    private String os_version;
    private String os_type;
    /**
     * Holds "true" or "false" from the su-binary probe in DeviceInfoUtil.isRooted().
     */
    private String is_root;

    // TAG定义
    private static String TAG = ConfigConsts.LOG_TAG;
    // 是否可用
    private static boolean mIsTdmAvailable;
    /**
     * Only checkReportSdk() sets these flags, and only to true, after the SDK returns a uid longer
     * than 3 characters; closeTDM() is the only code that clears mIsTdmAvailable.
     */
    private static boolean mIsBeaconAvailable;
    /**
     * Receiver for both TDM methods; the beacon method is static and is invoked with a null
     * receiver.
     */
    private static Object sTDMInstance;
    private static Method sMethodReportDataToTDMMap;
    private static Method sMethodReportDataToTDMBin;
    private static Method sMethodReportDataToBeacon;

    /**
     * 单例
     */
    private static final ReportBase ourInstance = new ReportBase();

    /**
     * The instance is created eagerly when the class loads, so every caller shares the same cached
     * fields.
     */
    public static ReportBase getInstance() {return ourInstance;}

    private ReportBase() {
    }

    /**
     * The two probes sit in separate try blocks, so a missing TDM class, for example
     * ClassNotFoundException, does not stop the beacon probe. Any Throwable leaves that SDK's flag
     * false.
     */
    private static void checkReportSdk() {
        try {
            Class<?> tdm = Class.forName("com.tencent.tdm.TDataMaster");
            Method getInstance = tdm.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver.
            sTDMInstance = getInstance.invoke(null);
            sMethodReportDataToTDMMap = tdm.getMethod("reportEvent",
                    int.class, String.class, Map.class);
            sMethodReportDataToTDMBin = tdm.getMethod("reportBinary",
                    int.class, String.class, byte[].class, int.class);

            Method getTDMUID = tdm.getMethod("getTDMUID");
            String tdmUid = (String) getTDMUID.invoke(sTDMInstance);
            LogUtil.d(TAG,
                    "ReportBase: tdmUid is " + tdmUid);
            // A uid of at most 3 characters, such as "" or "abc", counts as not ready; "abcd"
            // passes.
            if (tdmUid != null && tdmUid.length() > 3) {
                LogUtil.d(TAG, "ReportBase: tdm is avaiable.");
                mIsTdmAvailable = true;
            } else {
                LogUtil.d(TAG, "ReportBase: tdm is not available.");
            }
        } catch (Throwable e) {

            e.printStackTrace();
            LogUtil.e(TAG,  "ReportBase: check tdm exception. ");
        }

        try {
            Class<?> beacon = Class.forName("com.tencent.beacon.event.UserAction");
            Method getQIMEI = beacon.getMethod("getQIMEI");
            String beaconUid = (String) getQIMEI.invoke(null);
            LogUtil.d(TAG, "ReportBase: beaconUid is " + beaconUid);
            // The handle is cached even when the uid check below fails; report2Tdm also requires
            // mIsBeaconAvailable, so it is not used in that case.
            sMethodReportDataToBeacon = beacon.getMethod("onUserAction",
                    String.class, boolean.class, long.class, long.class,
                    Map.class, boolean.class, boolean.class);
            if (beaconUid != null && beaconUid.length() > 3) {
                LogUtil.d(TAG, "ReportBase: beacon is avaiable.");
                mIsBeaconAvailable = true;
            } else {
                LogUtil.d(TAG, "ReportBase: beacon is not available.");
            }
        } catch (Throwable e) {

            LogUtil.d(TAG,
                    "ReportBase: check beacon exception. " + e.toString());
        }
    }

    /**
     * checkReportSdk() can only set flags to true, so calling init() again may re-enable TDM after
     * closeTDM(), but it never disables a reporter.
     */
    public void init() {
        // 上报普通变量相关
        this.appid = TransceiverManager.getInstance().appid;
        this.open_id = TransceiverManager.getInstance().openid;
        this.xid = TransceiverManager.getInstance().xid;
        this.executeScene = TransceiverManager.getInstance().scene;
        this.mobile_type = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        this.os_type = "android";
        this.model = Build.MODEL;
        this.os_version = Build.VERSION.RELEASE;
        this.manufacturer = Build.MANUFACTURER;
        this.sdk_version = ConfigConsts.VERSION;
        this.is_root = String.valueOf(DeviceInfoUtil.isRooted());

        LogUtil.i(TAG, "ENQ transceivertool version is 1.0.8.0.52");
        // The probe runs last, after the fields the reports depend on are filled.
        checkReportSdk();
    }

    /**
     * @param identifier 云控事件
     * @param originMap  上报参数
     */
    public void report2Tdm(String identifier, HashMap<String, String> originMap) {
        // Caller entries are applied after the common ones, so a caller key such as "appid"
        // overrides the cached value; originMap must not be null.
        Map<String, String> map = generateCommonInfo();
        map.putAll(originMap);
        LogUtil.d(TAG, map.toString());
        // TDM is preferred, and beacon is tried only when TDM is unusable. Failures in either path
        // are only logged, so the caller never learns whether the event was sent.
        if (mIsTdmAvailable && sTDMInstance != null
            && sMethodReportDataToTDMMap != null) {
            try {
                // The event name is prefixed, for example identifier "ping" becomes "ENQ_ping".
                sMethodReportDataToTDMMap.invoke(sTDMInstance,
                        ConfigConsts.TDM_SRCID, "ENQ_" + identifier, map);
                LogUtil.i("ENQSDK", String.format("[ReportBase.report2Tdm][tdm]%s", map.toString()));
                return;
            } catch (Exception e) {
                LogUtil.d(TAG, "ReportBase:report2Tdm: exception.");
                return;
            }
        } else if (mIsBeaconAvailable && sMethodReportDataToBeacon != null) {
            boolean needUpload = false;
            try {
                Object beaconInstance = null;
                // The int -1 arguments are widened to the long parameters by reflection; the
                // returned Boolean is only logged.
                needUpload = (Boolean) sMethodReportDataToBeacon.invoke(beaconInstance,
                        "ENQ_" + identifier, true, -1, -1, map, true, true);
                LogUtil.i("ENQSDK", String.format("[ReportBase.report2Tdm][beacon]%s %s", String.valueOf(needUpload), map.toString()));
                return;
            } catch (Exception e) {
                LogUtil.i("ENQSDK", String.format("[ReportBase.report2Tdm]%s %s", String.valueOf(needUpload), e.toString()));
                return;
            }
        }
        // Reached only when neither reporter is usable; the event is dropped.
        LogUtil.d(TAG, "ReportBase:report2Tdm: tdm reportEvent is not Available");
    }


    /**
     * Returns an ErrorCode key. type must not be null and is matched ignoring case, so
     * "TDM-Binary" selects the binary path; host and cosAuthString are used only by "cos-put".
     */
    public int upload2Tdm(String filePath, String filename, String host, String cosAuthString, String type) {
        // 上报方式
        if (type.compareToIgnoreCase("tdm-binary") == 0) {
            // 通过tdm上报文件
            if (mIsTdmAvailable && sTDMInstance != null
                    && sMethodReportDataToTDMBin != null) {
                try {
                    // The whole file is read into memory, and its length goes as the last
                    // argument. The file is deleted only after a successful invoke; on an
                    // exception it is kept.
                    byte[] dataByte = FileUtil.file2ByteArray(filePath);
                    sMethodReportDataToTDMBin.invoke(sTDMInstance,
                            ConfigConsts.TDM_SRCID, filename, dataByte, dataByte.length);
                    LogUtil.d(TAG, "[ReportBase:upload2Tdm]upload file by tdm, ok ");
                    // 上报成功后删除文件
                    FileUtil.deleteFile(filePath);
                    return ErrorCode.SUCCESS.getKey();
                } catch (Exception e) {
                    LogUtil.e(TAG, String.format("[ReportBase:upload2Tdm]upload file by tdm, exception:%s", e.toString()));
                    return ErrorCode.ERROR_REPORTER_EXE_FAIL.getKey();
                }
            } else {
                LogUtil.d(TAG, "[ReportBase:upload2Tdm]upload file by tdm, reporter unavail ");
                return ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
            }
        } else if (type.compareToIgnoreCase("cos-put") == 0) {
            // Every host check below returns ERROR_PARAM_TASK_INVALID before any network call or
            // deletion, so the file stays on disk when the host is rejected.
            if (host == null || host.length() < 10) {
                LogUtil.e(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, host==null||host.length()<10");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            if (!host.startsWith(ConfigConsts.COS_DEFAULT_BUCKET)
                     || !host.endsWith(ConfigConsts.COS_DEFAULT_DOMAIN)) {
                LogUtil.e(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, "
                        + "parse COS_DEFAULT_BUCKET or COS_DEFAULT_DOMAIN failed");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            // Splits on a literal dot; the host must have exactly five labels, label 0 must end
            // with COS_DEFAULT_APPID and label 1 must be "cos" in any case, as in
            // "<bucket>.cos.x.y.z".
            String[] hostArray = host.split("\\.");
            if (hostArray.length != 5) {
                LogUtil.e(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, parse hostArray length failed:" + hostArray.length);
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            if (!hostArray[0].endsWith(ConfigConsts.COS_DEFAULT_APPID)
                    || hostArray[1].compareToIgnoreCase("cos") != 0) {
                LogUtil.e(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, parse COS_DEFAULT_APPID or cos failed");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            // filename is inserted into the path as given, without escaping.
            String cosUrl = String.format("https://%s/%s", host, filename);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmReadTimeout(ConfigConsts.MAX_HTTPSTIME);
            httpUtil.setmConnectTimeout(ConfigConsts.MAX_HTTPSTIME);
            // putFile returns the HTTP status, and 0 is treated below as no response.
            int statusCode = httpUtil.putFile(cosUrl, cosAuthString, filePath);
            // 上报后无论结果都删除文件
            FileUtil.deleteFile(filePath);

            // By this point the file is already deleted whatever the outcome, so a retry needs the
            // file to be written again.
            if (statusCode == 0) {
                LogUtil.d(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, http resp is null ");
                return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }

            // Any other nonzero status, such as 403 or 500, is reported as ERROR_AUTH_COS.
            if (statusCode == 200) {
                LogUtil.d(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, ok ");
                return ErrorCode.SUCCESS.getKey();
            } else {
                LogUtil.e(TAG, "[ReportBase:upload2Tdm]uplod file by cos-put, Remote cosServer response:cos auth fail");
                return ErrorCode.ERROR_AUTH_COS.getKey();
            }

        } else {
            // 不支持的上报方式
            LogUtil.e(TAG, String.format("[ReportBase:upload2Tdm] unsupport uploadmethod:%s", type));
            return ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey();
        }
    }

    /**
     * Built fresh for every report. report_time uses the device's local time zone in the form
     * yyyyMMddHHmmss, 14 ASCII digits whatever the device's locale.
     */
    private Map<String, String> generateCommonInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("report_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
                .format(new Date()));
        map.put("sdk_version", this.sdk_version);
        map.put("appid", this.appid);
        map.put("manufacturer", this.manufacturer);
        map.put("model", this.model);
        map.put("mobile_type", this.mobile_type);
        map.put("open_id", this.open_id);
        map.put("xid", this.xid);
        map.put("executeScene", this.executeScene);
        map.put("os_type", this.os_type);
        map.put("os_version", this.os_version);
        map.put("is_root", this.is_root);
        // Unlike the fields cached in init(), the network fields are read from TransceiverManager
        // on each report.
        map.put("netprottype", TransceiverManager.getInstance().netprottype);
        map.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);
        return map;
    }

    /**
     * Only the flag is cleared, and the cached instance and methods stay. report2Tdm then falls
     * through to beacon, and a "tdm-binary" upload returns ERROR_REPORTER_UNAVAIL.
     */
    public void closeTDM(){
        mIsTdmAvailable = false;
    }

}
