/*
 * Receives probe results and folds them into a DnsManager. It counts a CountDownLatch down once
 * per onResult or onFinish call, so a waiting thread is not left blocked when result handling
 * fails. Returned URLs are registered under the current network key as secure or tertiary targets,
 * and only the first accepted result fills the manager's timing and probe fields.
 */
package com.tencent.net.dns;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.sdk.base.env.NetworkState;
import com.tencent.net.core.probe.FileBlock;
import com.tencent.net.core.probe.ProbeCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class DnsProbeCallback implements ProbeCallback {

    final DnsManager manager;
    final CountDownLatch latch;

    public DnsProbeCallback(DnsManager dnsrecord, CountDownLatch latch) {
        this.manager = dnsrecord;
        this.latch = latch;
    }

    /**
     * Does its work only when urls is non-empty and the network key is non-empty; otherwise it
     * just counts the latch down. markUsed(true) runs before the records are added, so
     * canUse(true) reports false for this key from then on.
     */
    @Override
    public final void onResult(List<String> urls, long size, String source, List<FileBlock> probes, String trace,
            Map<Integer, Map<String, String>> headers) {
        try {
            if (urls != null && urls.size() > 0) {
                NetworkState.refresh();
                String key = NetworkState.getKey();

                if (!TextUtils.isEmpty(key)) {
                    manager.markUsed(true);

                    for (String url : urls) {
                        if (!TextUtils.isEmpty(url)) {
                            int type = DnsTarget.DnsTargetType.typeTertiary;
                            if (url.toLowerCase().startsWith("https://")) {
                                type = DnsTarget.DnsTargetType.typeSecure;
                            }
                            manager.addRecord(key, url, type);
                        }
                    }

                    if (!manager.completed) {
                        // If startedAt is still -1, the cost comes out as elapsed realtime plus
                        // one.
                        manager.costMillis = (int) (SystemClock.elapsedRealtime() - manager.startedAt);
                        // Takes size only while scheduledSize is still -1 and size is positive;
                        // otherwise it stores -1. For example, scheduledSize -1 and size 300 give
                        // 300, while size 0 gives -1.
                        manager.scheduledSize = (manager.scheduledSize != -1 || size <= 0) ? -1 : size;
                        // Same rule as scheduledSize: source is stored only while ipSource is
                        // still empty, and otherwise ipSource becomes empty.
                        manager.ipSource = (!TextUtils.isEmpty(manager.ipSource) || TextUtils.isEmpty(source)) ? ""
                                : source;
                        manager.probes = probes;
                        manager.dnsTrace = trace;
                        manager.responseHeaders = headers;
                        manager.completed = true;
                    }
                }
            }
        } catch (Throwable e) {
            // errors are ignored; the latch is still released below
        } finally {
            latch.countDown();
        }
    }

    @Override
    public final void onFinish() {
        latch.countDown();
    }
}
