/*
 * Lazy singleton that routes work to two shared pools: submit sends Callables and Runnables to the
 * normal pool, and postDelayed wraps a Runnable in a DelayedTask carrying the delay and hands it
 * to the pool whose queue is a DelayQueue, which gives out an element only once its delay has run
 * down.
 */
package com.tencent.bs.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.tencent.bs.concurrent.task.DelayedTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static volatile TaskExecutor instance;
    private ThreadPoolExecutor normalPool;
    private ThreadPoolExecutor delayPool;
    private Handler mainHandler;

    private TaskExecutor() {
        normalPool = ThreadPools.getNormalExecutor();
        delayPool = ThreadPools.getDelayExecutor();
        // Core threads are started up front because execute hands a task straight to a newly
        // created core thread, which would skip the DelayQueue and run it at once.
        delayPool.prestartAllCoreThreads();
        // Idle normal-pool threads, core ones included, end after the pool's 30-second keep-alive
        // and are recreated on demand.
        normalPool.allowCoreThreadTimeOut(true);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public <T> Future<T> submit(Callable<T> task) {
        if (task == null) {
            // A null task yields a null Future rather than an exception.
            return null;
        }
        return normalPool.submit(task);
    }


    public Future<?> submit(Runnable task) {
        if (task == null) {
            return null;
        }
        return normalPool.submit(task);
    }


    public void postDelayed(Runnable run, long delayMillis) {
        if (run == null) {
            return;
        }
        DelayedTask delayedTask = new DelayedTask(TimeUnit.MILLISECONDS, delayMillis) {
            @Override
            public void run() {
                run.run();
            }
        };
        delayPool.execute(delayedTask);
    }
}
