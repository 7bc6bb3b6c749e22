/*
 * Tracks cellular signal strength and describes the serving cell. register() and unregister() post
 * tasks to the app's main executor that attach or detach a PhoneStateListener, and the listener
 * writes in-range readings into globalDbm. getBaseStation() reads the operator and the first
 * registered cell from TelephonyManager. On Android 10 and later, it then replaces the cell's dbm
 * with globalDbm once a reading has arrived. The volatile wanted flag lets a registration task
 * still waiting on the main thread see a later unregister().
 */
package com.tencent.gcloud.transceivertool.util;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 基站信号强度监控类
 */
public class BaseStationManager {

    private static final String TAG = ConfigConsts.LOG_TAG;

    /**
     * -100 is the starting value, and getBaseStation treats -100 as "no reading yet". The listener
     * only writes values in [-100, 0] or 2*asu-113.
     */
    private int globalDbm = -100;

    /**
     * Non-null while a listener is attached; register() uses it to refuse a second registration.
     */
    private PhoneStateListener listener = null;

    /**
     * Set by register() and cleared by unregister() on the caller's thread, so a registration task
     * still waiting on the main thread knows whether it is still wanted.
     */
    private volatile boolean wanted = false;

    private BaseStationManager() {
    }
    /**
     * The holder class is initialised on the first getInstance() call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class BaseStationManagerInstance {
        private final static BaseStationManager INSTANCE = new BaseStationManager();
    }

    public static BaseStationManager getInstance() {
        return BaseStationManagerInstance.INSTANCE;
    }

    /**
     * 如果开启了监听，注意在上下文结束的时候，调用unregister()释放
     */
    public void register() {

        // unregister() repeats these three gates. Android 10 (Q) is required because the listener
        // reads getCellSignalStrengths(), added in API 29, and getMainExecutor() needs API 28.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }

        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {

            LogUtil.e(TAG, "信号强度采集模块关闭");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.e(TAG, "SDK版本过低");
            return;
        }

        // This check runs on the caller's thread while a posted task has not yet set listener. Two
        // quick calls can therefore post two tasks, and the re-check inside the task turns the
        // second into a no-op.
        if (listener != null) {
            LogUtil.w(TAG, "已经注册了监听信号强度");
            return;
        }

        // Set before posting so the task sees it when it runs.
        wanted = true;
        try {
            // The listener is created and passed to listen() inside the task, so both happen on
            // the main thread.
            TransceiverManager.getInstance().getAppContext().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // An earlier task already registered, or unregister() came before this task ran.
                    if (listener != null || !wanted) {
                        return;
                    }
                    TelephonyManager telephonyManager =
                            (TelephonyManager) TransceiverManager.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

                    if (telephonyManager == null) {
                        LogUtil.e(TAG, "获取telephonyManager为空");
                        return;
                    }

                    listener = getPhoneStateListener();
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                    LogUtil.i(TAG, "开始监听信号强度");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached if posting to the executor throws; the task never runs, so the field stays
            // unset.
            listener = null;
        }
    }

    /**
     * 如果上层想要长期监听信号强度，请在生命周期结束时调用
     */
    public void unregister() {

        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }

        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {

            LogUtil.e(TAG, "信号强度采集模块关闭");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            LogUtil.e(TAG, "SDK版本过低");
            return;
        }

        // Cleared before the listener check, so a registration task that is still pending is
        // cancelled even though listener is null here.
        wanted = false;
        if (listener == null) {
            LogUtil.w(TAG, "还未注册监听信号强度");
            return;
        }
        try {
            TransceiverManager.getInstance().getAppContext().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    TelephonyManager telephonyManager =
                            (TelephonyManager) TransceiverManager.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

                    if (telephonyManager == null) {
                        LogUtil.e(TAG, "获取telephonyManager为空");
                        return;
                    }

                    // Uses whichever listener the field holds when the task runs. LISTEN_NONE
                    // stops all callbacks, and clearing the field afterwards lets register()
                    // attach again.
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                    LogUtil.i(TAG, "停止监听信号强度");
                    listener = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new listener; the callback writes to the singleton's globalDbm.
     */
    private PhoneStateListener getPhoneStateListener() {
        return new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                super.onSignalStrengthsChanged(signalStrength);

                try {
                    List<CellSignalStrength> signalStrengths = null;

                    // With the per-technology list, the last in-range value wins. For example, LTE
                    // -95 followed by NR -80 leaves -80, while a value outside [-100, 0], such as
                    // CellInfo.UNAVAILABLE, is skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        signalStrengths = signalStrength.getCellSignalStrengths();
                    }

                    if (signalStrengths != null) {
                        // Api29走这里
                        for (CellSignalStrength styrength : signalStrengths) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                                if (styrength.getDbm() >= -100 && styrength.getDbm() <= 0) {
                                    BaseStationManager.getInstance().globalDbm = styrength.getDbm();
                                }
                            }
                        }
                    } else {

                        // 这里将根据GSM的强度进行返回
                        int gsmSignal = signalStrength.getGsmSignalStrength();
                        // Fallback when no list is available: GSM ASU is converted to dBm, for
                        // example asu 15 gives 2*15-113 = -83; negative ASU is ignored.
                        if (gsmSignal >= 0) {
                            BaseStationManager.getInstance().globalDbm = 2 * gsmSignal - 113;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取手机基站信息和对应详细信号强度(dbm)
     */
    public Map<String, String> getBaseStation() {

        // Stays empty when collection is off, the context is missing or there is no
        // TelephonyManager.
        Map<String, String> baseStation = new HashMap<>();

        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {

            LogUtil.e(ConfigConsts.LOG_TAG, "基站信息采集关闭");
            return baseStation;
        }

        try {
            Context context = TransceiverManager.getInstance().getAppContext();
            if (context == null) {
                return baseStation;
            }

            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return baseStation;
            }

            String simOperator = telephonyManager.getSimOperatorName();
            String cupOperator = telephonyManager.getSimOperator();
            String netOperator = telephonyManager.getNetworkOperatorName();
            String networkOperator = telephonyManager.getNetworkOperator();
            // The first three digits are the MCC and the rest the MNC, for example "31026" gives
            // 310 and 26; parseInt drops leading zeros, so "46001" gives mnc 1. An empty or short
            // string throws here before any put, so the map stays empty apart from a possible dbm
            // override.
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = Integer.parseInt(networkOperator.substring(3));

            baseStation.put("simOperator", cupOperator);
            baseStation.put("simOperatorName", simOperator);
            baseStation.put("networkOperatorName", netOperator);
            baseStation.put("mcc", String.valueOf(mcc));
            baseStation.put("mnc", String.valueOf(mnc));

            String type = "";
            long cid = -1L;
            int dbm = 0;
            // Defaults keep the type, cid and dbm keys present as "" when no registered cell is
            // found or the API level is too old.
            baseStation.put("type", "");
            baseStation.put("cid", "");
            baseStation.put("dbm", "");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();

                if (allCellInfo != null) {
                    for (CellInfo cellInfo : allCellInfo) {
                        // Neighbour cells are skipped; the break below means the first registered
                        // cell is the only one reported.
                        if (!cellInfo.isRegistered()) {
                            continue;
                        }

                        if (cellInfo instanceof CellInfoLte) {

                            CellInfoLte lte = (CellInfoLte) cellInfo;
                            CellIdentityLte lteIdentity = lte.getCellIdentity();
                            CellSignalStrengthLte lteSignalStrength = lte.getCellSignalStrength();
                            // A registered LTE cell is labelled "nr" when NetUtil.is5GConnected()
                            // returns true, but its cid and dbm still come from the LTE objects.
                            if (NetUtil.is5GConnected()) {
                                type = "nr";
                            } else {
                                type = "lte";
                            }
                            cid = lteIdentity.getCi();
                            dbm = lteSignalStrength.getDbm();
                        } else if(cellInfo instanceof CellInfoGsm){

                            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm gsmIdentity = gsm.getCellIdentity();
                            CellSignalStrengthGsm gsmSignalStrength = gsm.getCellSignalStrength();
                            type = "gsm";
                            cid = gsmIdentity.getCid();
                            dbm = gsmSignalStrength.getDbm();
                        } else if(cellInfo instanceof  CellInfoCdma){

                            CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                            CellIdentityCdma cdmaIdentity = cdma.getCellIdentity();
                            CellSignalStrengthCdma cdmaSignalStrength = cdma.getCellSignalStrength();
                            type = "cdma";
                            cid = cdmaIdentity.getBasestationId();
                            dbm = cdmaSignalStrength.getDbm();
                        } else if(cellInfo instanceof CellInfoWcdma){

                            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                            CellIdentityWcdma wcdmaIdentity = wcdma.getCellIdentity();
                            CellSignalStrengthWcdma wcdmaSignalStrength = wcdma.getCellSignalStrength();
                            type = "wcdma";
                            cid = wcdmaIdentity.getCid();
                            dbm = wcdmaSignalStrength.getDbm();
                        } else{
                            // Any other CellInfo subclass, for example CellInfoNr, is reported as
                            // type "none" with cid -1 and dbm 0.
                            type = "none";
                            cid = -1;
                            dbm = 0;
                        }

                        baseStation.put("type", type);
                        baseStation.put("cid", String.valueOf(cid));
                        baseStation.put("dbm", String.valueOf(dbm));
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // 出现异常时保留已采集到的信息
        }

        // 10以上，如果有监听到的信号强度则优先使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Applied even after an exception above, so the result can hold only a "dbm" entry.
            if (globalDbm != -100) {
                baseStation.put("dbm", String.valueOf(globalDbm));
            }
        }

        return baseStation;
    }
}
