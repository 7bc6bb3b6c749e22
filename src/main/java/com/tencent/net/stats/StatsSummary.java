/*
 * Records the outcome of a run of requests: a header made of a success flag, start and end time
 * and a count, plus up to 20 per-request details tied to a DnsTarget's index and type code.
 * toString gives the header, and serialize gives the details, each followed by ';'.
 */
package com.tencent.net.stats;

import com.tencent.sdk.base.util.CheckUtil;
import com.tencent.net.dns.DnsTarget;

import java.util.ArrayList;
import java.util.List;

public final class StatsSummary {

    public static final class StatsDetail {

        /**
         * Copies the target's index and its type minus one at construction, so later changes to
         * the target do not show up here; the target must be non-null.
         */
        public StatsDetail(int i, DnsTarget dnsTarget) {
            kind = i;
            index = dnsTarget.index;
            typeCode = dnsTarget.type - 1;
        }

        private int index;
        private int typeCode;

        public int kind;
        public String url = "";
        public String ip = "";
        public String certInfo = "";
        public long size;
        public long latency;
        public boolean secure;
        public int errorCode;
        /**
         * ttl, statusCode and retryCount stay -1 in the output unless assigned.
         */
        public long ttl = -1;
        public String headers = "";

        public String protocol = "";
        public String path = "";
        public String query = "";
        public String body = "";

        public int statusCode = -1;
        public int retryCount = -1;
        public String referer = "";

        public long finishedAt;

        public String extra = "";
        public String trace = "";

        /**
         * Writes the fields comma-separated in a fixed order. url, ip, headers, query and referer
         * are encoded; path and body are wrapped in square brackets before encoding, so an empty
         * path is written as the encoding of []. certInfo, protocol, extra and trace go in raw, so
         * a comma inside them shifts every field after it.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(kind);
            sb.append(",");
            sb.append(index);
            sb.append(",");
            sb.append(typeCode);
            sb.append(",");
            sb.append(secure ? 1 : 0);
            sb.append(",");
            sb.append(CheckUtil.encode(url));
            sb.append(",");
            sb.append(latency);
            sb.append(",");
            sb.append(size);
            sb.append(",");
            sb.append(errorCode);
            sb.append(",");
            sb.append(CheckUtil.encode(ip));
            sb.append(",");
            sb.append(certInfo);
            sb.append(",");
            sb.append(ttl);
            sb.append(",");
            sb.append(CheckUtil.encode(headers));
            sb.append(",");
            sb.append(protocol);
            sb.append(",");
            sb.append(CheckUtil.encode("[" + path + "]"));
            sb.append(",");
            sb.append(CheckUtil.encode(query));
            sb.append(",");
            sb.append(CheckUtil.encode("[" + body + "]"));
            sb.append(",");
            sb.append(statusCode);
            sb.append(",");
            sb.append(retryCount);
            sb.append(",");
            sb.append(CheckUtil.encode(referer));
            sb.append(",");
            sb.append(finishedAt);
            sb.append(",");
            sb.append(extra);
            sb.append(",");
            sb.append(trace);
            return sb.toString();
        }
    }

    public boolean failed;
    public long startTime;
    public long endTime;
    public int count = 0;

    List<StatsDetail> details = new ArrayList<StatsDetail>();

    public final String serialize() {
        StringBuilder sb = new StringBuilder();
        for (StatsDetail detail : details) {
            sb.append(detail);
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Details past the twentieth are dropped.
     */
    public final void addDetail(StatsDetail detail) {
        if (details.size() < 20) {
            details.add(detail);
        }
    }

    /**
     * The first field is 1 when the run did not fail and 0 when it did. Example: failed false,
     * startTime 100, endTime 250 and count 3 give 1,100,250,3;.
     */
    @Override
    public final String toString() {
        String buf = !failed ? "" + 1 : "" + 0;
        buf = buf + "," + startTime;
        buf = buf + "," + endTime;
        buf = buf + "," + count;
        buf = buf + ";";
        return buf;
    }
}
