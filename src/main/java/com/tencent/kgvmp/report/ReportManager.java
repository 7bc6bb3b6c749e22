package com.tencent.kgvmp.report;

import java.util.HashMap;

/**
 * Reports of the bridge's own actions.
 */
public final class ReportManager {
    private ReportManager() {
    }

    public static void reportThreadAffinity(HashMap<String, String> params) {
        ReportChannel.reportEvent(ReportEvent.THREAD_AFFINITY, params);
    }
}
