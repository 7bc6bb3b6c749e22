package com.tencent.kgvmp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reads the names of a process's threads (/proc/&lt;pid&gt;/task/&lt;tid&gt;/comm) every period ms and
 * hands them to onSample by tid. Falls back to /proc/self when the pid has no entry.
 */
public abstract class ThreadSampler {
    private final int pid;
    private final long period;
    private ScheduledExecutorService executor;

    public ThreadSampler(int pid, long period) {
        this.pid = pid;
        this.period = period > 0 ? period : 1000;
    }

    public abstract void onSample(Map<Integer, String> data);

    /** Starts sampling; a second call does nothing. */
    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "tgpa_thread_sampler");
            t.setDaemon(true);
            return t;
        });
        executor.scheduleWithFixedDelay(() -> {
            try {
                onSample(sample());
            } catch (Throwable e) {
                Logger2.logException("thread sample failed.", e);
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    private Map<Integer, String> sample() {
        File dir = new File("/proc/" + pid + "/task");
        if (!dir.isDirectory()) {
            dir = new File("/proc/self/task");
        }
        Map<Integer, String> threads = new HashMap<>();
        File[] tasks = dir.listFiles();
        if (tasks == null) {
            return threads;
        }
        for (File task : tasks) {
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(task, "comm")))) {
                String name = reader.readLine();
                if (name != null) {
                    threads.put(Integer.parseInt(task.getName()), name.trim());
                }
            } catch (Exception e) {
                // the thread ended while sampling
            }
        }
        return threads;
    }
}
