/*
 * Pins real threads of the test JVM to CPU cores through TGPANative and reads their masks back, so
 * it needs the native library and Linux /proc. Each helper thread blocks on the done latch until
 * end() releases it, which keeps its tid alive while the test sets and reads its affinity. Core
 * numbers come from the mask the current thread may already use, so the test adapts to the machine
 * it runs on.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.control.ThreadAffinityManager;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.tdm.TDataMaster;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadAffinityTest {
    /**
     * done is shared by all helper threads of one test and is opened only in end().
     */
    private final CountDownLatch done = new CountDownLatch(1);

    @Before
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    @After
    public void end() throws Exception {
        // The latch is opened before the reset, so helper threads exit even when an assert failed.
        done.countDown();
        KgvmpReset.reset();
    }

    private static int tid() throws Exception {
        // /proc/thread-self resolves to /proc/<pid>/task/<tid>, so the last path element is the
        // calling thread's kernel tid.
        return Integer.parseInt(new File("/proc/thread-self").getCanonicalFile().getName());
    }

    /** Starts a waiting thread of that name and returns its tid. */
    private int startThread(String name) throws Exception {
        AtomicInteger tid = new AtomicInteger();
        CountDownLatch started = new CountDownLatch(1);
        // The thread records its own tid, then parks on done; if anything throws it still counts
        // down, so startThread cannot hang and returns 0 as the tid.
        new Thread(() -> {
            try {
                tid.set(tid());
                started.countDown();
                done.await();
            } catch (Exception e) {
                started.countDown();
            }
        }, name).start();
        started.await();
        return tid.get();
    }

    @Test
    public void threadsArePinnedToTheConfiguredCores() throws Exception {
        assertTrue(TGPANative.tryLoadLibrary());
        // low and high are the lowest and highest allowed cores: a mask of 0b1111 gives low 0 and
        // high 3.
        long allowed = TGPANative.getThreadAffinity(tid(), 63);
        int low = Long.numberOfTrailingZeros(allowed);
        int high = 63 - Long.numberOfLeadingZeros(allowed);
        GlobalConfig.CpuTopologyConfig cpu = new GlobalConfig.CpuTopologyConfig();
        // coreCount of high + 1 puts the highest allowed core inside the config, with light
        // threads on the lowest core and matched threads on the highest.
        cpu.coreCount = high + 1;
        cpu.lightCores = new int[] {low};
        cpu.threadCores = new int[] {high};
        GlobalConfig.getInstance().config.threadObserverPeriod = 500;
        VmpManager.init(null);

        // The observer finds the thread by its name, sampled first without a topology config,
        // and pins it to the light cores once the config is there.
        int light = startThread("kgvmp-light");
        // The rule is part of the thread name: "kgvmp-light" contains "vmp-li".
        VmpManager.updateGameInfo(MessageScene.THREAD_MATCH_RULES.getValue(), "vmp-li");
        Thread.sleep(200);
        GlobalConfig.getInstance().config.cpuTopologyConfig = cpu;
        // The loop polls every 20 ms, up to 2 s, until the observer's next pass applies the light
        // mask; low 0 gives 1L << 0 = 1.
        for (int i = 0; i < 100 && TGPANative.getThreadAffinity(light, cpu.coreCount) != 1L << low; i++) {
            Thread.sleep(20);
        }
        assertEquals(1L << low, TGPANative.getThreadAffinity(light, cpu.coreCount));

        int game = startThread("kgvmp-game");
        ThreadAffinityManager manager = ThreadAffinityManager.getInstance();
        VmpManager.updateGameInfo(MessageScene.THREAD_TID.getValue(), String.valueOf(game));
        // THREAD_TID pins the thread before updateGameInfo returns, and the last TDM event carries
        // its tid as the value.
        assertEquals(1L << high, TGPANative.getThreadAffinity(game, cpu.coreCount));
        TDataMaster.Event sent = TDataMaster.events.get(TDataMaster.events.size() - 1);
        assertEquals(String.valueOf(game), sent.values.get("value"));
        // reportAffinity sends the mask as a decimal string: high 3 gives "8".
        manager.reportAffinity(MessageScene.THREAD_TID.getValue(), game);
        sent = TDataMaster.events.get(TDataMaster.events.size() - 1);
        assertEquals(String.valueOf(1L << high), sent.values.get("affinity"));

        HashMap<String, String> reset = new HashMap<>();
        reset.put(String.valueOf(MessageScene.RESET_THREAD_TID.getValue()), String.valueOf(game));
        manager.applyThreadCommands(reset);
        // RESET_THREAD_TID gives the thread back the full mask the test thread started with.
        assertEquals(allowed, TGPANative.getThreadAffinity(game, cpu.coreCount));
        // A tid of -5 names no thread, so the reported affinity is "-1".
        manager.reportAffinity(MessageScene.THREAD_TID.getValue(), -5);
        sent = TDataMaster.events.get(TDataMaster.events.size() - 1);
        assertEquals("-1", sent.values.get("affinity"));
    }
}
