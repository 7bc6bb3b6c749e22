/*
 * Collects up to 20 timestamped entries under a lock and flattens them into one string of
 * timestamp,type,message; records. Entries past the limit are dropped, and an empty buffer
 * serializes to an empty string.
 */
package com.tencent.net.stats;

import android.text.TextUtils;

import com.tencent.sdk.base.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public final class StatsBuffer {

    public static final class StatsEntry {

        /**
         * A null or empty message is stored as an empty string; any other message is encoded once
         * here, so serialize writes it unchanged.
         */
        public StatsEntry(long ts, int code, String msg2) {
            timestamp = ts;
            type = code;
            msg = TextUtils.isEmpty(msg2) ? "" : CheckUtil.encode(msg2);
        }

        long timestamp;
        int type;
        String msg;
    }

    private List<StatsEntry> entries = new ArrayList<StatsEntry>();

    public final void add(StatsEntry entry) {
        synchronized (entries) {
            if (entries.size() < 20) entries.add(entry);
        }
    }

    public final String serialize() {
        synchronized (entries) {
            if (entries.size() == 0) return "";
            StringBuilder sb = new StringBuilder();
            for (StatsEntry e : entries) {
                sb.append(e.timestamp + "," + e.type + "," + e.msg);
                sb.append(";");
            }
            return sb.toString();
        }
    }
}
