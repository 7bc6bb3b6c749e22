/*
 * Base for a Runnable that becomes due at an absolute System.nanoTime deadline, fixed when the
 * task is constructed as now plus the given delay.
 */
package com.tencent.bs.concurrent.task;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class DelayedTask implements Runnable, Delayed {
    private long deadline;

    public DelayedTask(TimeUnit timeUnit, long delay) {
        deadline = System.nanoTime() + TimeUnit.NANOSECONDS.convert(delay, timeUnit);
    }

    @Override
    public long getDelay(TimeUnit timeUnit) {
        // The remaining time goes negative once the deadline has passed, which marks the task as
        // overdue.
        return timeUnit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed obj) {
        return compareDelay(obj);
    }

    public int compareDelay(Delayed delayed) {
        // Ordering truncates both delays to milliseconds, so deadlines less than a millisecond
        // apart compare equal.
        long m1 = getDelay(TimeUnit.MILLISECONDS);
        long m2 = delayed.getDelay(TimeUnit.MILLISECONDS);
        return m1 > m2 ? 1 : m1 == m2 ? 0 : -1;
    }
}
