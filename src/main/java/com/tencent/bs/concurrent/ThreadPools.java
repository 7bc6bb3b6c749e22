/*
 * Holds the two process-wide executors and the factory that names their threads. The normal
 * executor keeps 4 core threads, queues up to 64 waiting tasks, and then grows toward 8 threads.
 * The delay executor feeds from an unbounded DelayQueue, so offers never fail and it keeps working
 * with its 2 core threads. Tasks rejected by either pool are only logged and are not run.
 */
package com.tencent.bs.concurrent;

import com.tencent.bs.util.Logger2;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadPools {
    //线程交换等待队列最大个数
    private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(64);
    //ThreadPoolExecutor构造最后一个参数，拒绝策略
    private static final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            Logger2.d("BaseThreadPool_", "<rejectedExecution> [task] = "
                    + task + " rejected from [executor]:" + executor);
        }
    };
    /**
     * Example: with 4 busy threads and 64 queued tasks, the next task starts a fifth thread; once
     * 8 threads are busy and the queue is still full, the task goes to rejectHandler.
     */
    private static final ThreadPoolExecutor normalExecutor = new ThreadPoolExecutor(4, 8,
            30, TimeUnit.SECONDS, workQueue,
            new NamedThreadFactory("NORMAL"), rejectHandler);
    private static final DelayQueue delayQueue = new DelayQueue();
    private static final ThreadPoolExecutor delayExecutor = new ThreadPoolExecutor(2, 8,
            30, TimeUnit.SECONDS, delayQueue,
            new NamedThreadFactory("DELAY"), rejectHandler);

    //线程工厂，用于设置新建线程的名称，优先级和是否是后台线程；
    static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory(String threadType) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "BaseThreadPool-" + threadType +
                    "-thread-";
        }

        /**
         * Names count up per factory, as BaseThreadPool-NORMAL-thread-1, -2 and so on; the daemon
         * flag and the priority are reset because a new Thread inherits both from the thread that
         * creates it.
         */
        public Thread newThread(Runnable r) {
            String threadName = namePrefix + threadNumber.getAndIncrement();
            Thread t = new Thread(group, r, threadName, 0L);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    public static ThreadPoolExecutor getDelayExecutor() {
        return delayExecutor;
    }

    public static ThreadPoolExecutor getNormalExecutor() {
        return normalExecutor;
    }
}
