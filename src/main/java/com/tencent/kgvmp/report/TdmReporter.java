/*
 * Forwards report events and device identifiers to the TDataMaster singleton, catching every
 * Throwable so that a failing or absent library never reaches the caller.
 */
package com.tencent.kgvmp.report;

import android.util.Log;

import com.tencent.kgvmp.util.Logger2;
import com.tencent.tdm.TDataMaster;

import java.util.HashMap;

public class TdmReporter {
    public static void reportEvent(ReportEvent event, HashMap<String, String> map) {
        try {
            // Each event is sent with the fixed first argument 2007, the event's own id and the
            // given map.
            TDataMaster.getInstance().reportEvent(2007, event.getEventId(), map);
        } catch (Throwable e) {
            Log.e("TGPA", "use tdm report exception, maybe tdm doesn't exsit.");
        }
    }

    public static void setXid(String xid) {
        try {
            TDataMaster.getInstance().setDeviceInfo("xid", xid);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.logException("set xid to tdm exception. maybe tdm version is too low.", e);
        }
    }

    public static void setOaid(String oaid) {
        try {
            TDataMaster.getInstance().setDeviceInfo("OAID", oaid);
        } catch (Throwable e) {
            // Unlike setXid, failures here are only logged, without a printed stack trace.
            Logger2.logException("set oaid to tdm exception. maybe tdm version is too low.", e);
        }
    }
}
