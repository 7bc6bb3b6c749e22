/*
 * Singleton sampler of TCP connect time: start clears old samples and schedules probe on a single
 * thread, and probe opens and closes one socket to the host and port of CloudUrls.CLOUD_URL and
 * records the time. stop shuts the thread down, waits for a running probe and sends the samples
 * joined by "|". Start and stop may be repeated, and each start begins a fresh series.
 */
package com.tencent.kgvmp.core;

import com.tencent.kgvmp.config.CloudUrls;
import com.tencent.kgvmp.config.DataType;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.kgvmp.util.ReportSender;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Measures the connect time to the cloud host every reportIntervalSeconds while the game plays
 * (ms, -1 for a failed connect; at most maxSamples) and reports the samples when stopped.
 */
public final class NetProbe {
    private static final NetProbe INSTANCE = new NetProbe();

    private ScheduledExecutorService executor;
    private final List<Long> samples = new ArrayList<>();

    private NetProbe() {
    }

    public static NetProbe getInstance() {
        return INSTANCE;
    }

    /** A second start while running does nothing. */
    public synchronized void start() {
        if (executor != null) {
            return;
        }
        samples.clear();
        executor = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0, so the first sample is taken at once; with a fixed delay the interval
        // counts from the end of each probe, which may itself last up to timeoutSeconds.
        executor.scheduleWithFixedDelay(this::probe, 0, CloudUrls.reportIntervalSeconds, TimeUnit.SECONDS);
    }

    /** Stops probing and reports the samples; does nothing while stopped. */
    public void stop() {
        ScheduledExecutorService running;
        synchronized (this) {
            // Taking and clearing the executor under the lock means only one of two concurrent
            // stop calls goes on to report.
            running = executor;
            executor = null;
        }
        if (running == null) {
            return;
        }
        running.shutdownNow();
        try {
            // The wait lets a probe already running finish and record its sample before the
            // samples are joined.
            running.awaitTermination(CloudUrls.timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        StringBuilder joined = new StringBuilder();
        synchronized (samples) {
            for (Long sample : samples) {
                // E.g. samples 35, -1 and 42 become "35|-1|42".
                joined.append(joined.length() == 0 ? "" : "|").append(sample);
            }
        }
        ReportSender.send(DataType.GAMEDATA.getValue(), "netDelay", joined.toString());
    }

    private void probe() {
        long delay;
        try {
            URL url = new URL(CloudUrls.CLOUD_URL);
            // A URL without a port gets the scheme's default, e.g. 443 for https.
            int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
            long begin = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), CloudUrls.timeoutSeconds * 1000);
            }
            // Nanoseconds divided by 1,000,000 give whole milliseconds, truncated.
            delay = (System.nanoTime() - begin) / 1000000L;
        } catch (Exception e) {
            Logger2.log("TGPA", "net probe failed: " + e);
            delay = -1;
        }
        synchronized (samples) {
            // Once maxSamples are held, later results are dropped, not rotated in.
            if (samples.size() < CloudUrls.maxSamples) {
                samples.add(delay);
            }
        }
    }
}
