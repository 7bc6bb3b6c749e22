/*
 * Exercises separate pieces of the download engine under Robolectric: the per-network address
 * store, the report string builders, the throttled input stream, and the storage helpers (status
 * normalising, save buffer, segment records, save thread). Most checks build the objects directly.
 * Two of them start a real task through the base class's start helper and wait on a Rec callback.
 * The base class's @Before resets the singletons and picks a fresh directory, so tasks from one
 * test never see another's rows or files.
 */
package com.tencent.sdk.download.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;

import com.tencent.download.db.HistoryTaskDb;
import com.tencent.download.save.SaveBuffer;
import com.tencent.download.save.SaveThread;
import com.tencent.download.task.TaskSegment;
import com.tencent.downloader.engine.DownloadRequest;
import com.tencent.net.dns.DnsManager;
import com.tencent.net.dns.DnsTarget;
import com.tencent.net.stats.StatsBuffer;
import com.tencent.net.stats.StatsSummary;
import com.tencent.sdk.base.env.NetworkState;
import com.tencent.sdk.base.util.CheckUtil;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.manager.BandwidthThrottler;
import com.tencent.sdk.download.manager.TaskManager;
import com.tencent.sdk.download.probe.TaskReport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadPartsTest extends DownloadTestBase {

    @Test
    public void addressStoreKeepsTargetsPerNetwork() {
        DnsManager m = new DnsManager("http://dl.wec.test/a.apk");
        String key = NetworkState.getKey();
        assertFalse(key.isEmpty());
        m.addRecord(key, "http://a1.test/x?k=1", DnsTarget.DnsTargetType.typeTertiary);
        // An upper-case copy of the first url, registered again; the group still ends with four
        // targets, so this call does not add a new one.
        m.addRecord(key, "HTTP://A1.TEST/x?k=1", DnsTarget.DnsTargetType.typeTertiary);
        m.addRecord(key, "http://a2.test/x", DnsTarget.DnsTargetType.typeTertiary);
        m.addRecord(key, "https://s.test/x", DnsTarget.DnsTargetType.typeSecure);
        // A record under the empty key goes to another group, so it is not among the four targets
        // of this network's group.
        m.addRecord("", "http://a3.test/x", DnsTarget.DnsTargetType.typeTertiary);
        DnsTarget def = m.defaultTarget;
        // The targets are in the order they were added: index 0 is the default (the serialized
        // string below lists it first), then a1, a2 and the secure one.
        List<DnsTarget> all = m.getGroup(key).allTargets();
        assertEquals(4, all.size());
        DnsTarget a1 = all.get(1), a2 = all.get(2), s = all.get(3);

        // With no current target, nextTarget returns the default; each later call, given the
        // previous target, returns the next one in group order.
        assertSame(def, m.nextTarget(key, null, true, false, false, false));
        assertSame(a1, m.nextTarget(key, def, true, false, false, false));
        assertSame(a2, m.nextTarget(key, a1, true, false, false, false));
        assertSame(s, m.nextTarget(key, a2, true, false, false, false));
        // With the last flag set, the call goes straight to the secure target even though no
        // current target is given.
        assertSame(s, m.nextTarget(key, null, true, false, false, true));
        // pickBest skips the excluded default, then returns the first plain target, or the secure
        // one when asked for secure.
        List<DnsTarget> exclude = new ArrayList<>(List.of(def));
        assertSame(a1, m.pickBest(exclude, false));
        assertSame(s, m.pickBest(exclude, true));

        // The two flags keep separate one-use slots: marking the true slot used leaves the false
        // slot usable.
        assertTrue(m.canUse(true));
        m.markUsed(true);
        assertFalse(m.canUse(true));
        assertTrue(m.canUse(false));

        // The default sits in group 0 and this network's targets in a group headed by the encoded
        // key. a1 appears without its "?k=1" query, so the stored url drops the query string.
        assertEquals("0,0:1:" + CheckUtil.encode(def.url) + ";" + CheckUtil.encode(key) + ",1:5:"
                + CheckUtil.encode("http://a1.test/x") + ",2:5:" + CheckUtil.encode(a2.url) + ",3:9:"
                + CheckUtil.encode(s.url) + ";", m.serialize());
    }

    @Test
    public void reportStrings() throws Exception {
        StatsBuffer buffer = new StatsBuffer();
        // 21 entries go in, but the serialized log splits into only 20 pieces, so the buffer keeps
        // at most 20 entries.
        for (int i = 0; i < 21; i++) {
            // Only the first entry has a message, and its comma and semicolon must come out
            // percent-encoded so they cannot be read as field or entry separators.
            buffer.add(new StatsBuffer.StatsEntry(i, 2, i == 0 ? "a,b;c" : ""));
        }
        String log = buffer.serialize();
        // The log starts with entries 0 and 1, so the 20-entry limit drops the last entry added,
        // not the oldest.
        assertTrue(log, log.startsWith("0,2,a%2Cb%3Bc;1,2,;"));
        assertEquals(20, log.split(";").length);

        StatsSummary summary = new StatsSummary();
        summary.startTime = 100;
        summary.endTime = 250;
        summary.count = 3;
        assertEquals("1,100,250,3;", summary.toString());
        DnsTarget secure = new DnsTarget("https://s.test/x", DnsTarget.DnsTargetType.typeSecure);
        // The index set here is the second field of the detail's serialized line ("1,4,...").
        secure.index = 4;
        StatsSummary.StatsDetail detail = new StatsSummary.StatsDetail(1, secure);
        detail.url = "https://s.test/x";
        summary.addDetail(detail);
        // The detail's url is fully percent-encoded, slashes and colon included; unset numeric
        // fields come out as 0 or -1 and unset text fields as empty.
        assertTrue(summary.serialize(), summary.serialize().startsWith("1,4,9,0,https%3A%2F%2Fs.test%2Fx,0,0,0,,,-1,,,%5B%5D,,%5B%5D,-1,-1,,0,,;"));

        DownloadRequest request = new DownloadRequest("");
        request.httpCode = 206;
        com.tencent.sdk.download.probe.DownloadTask probe = new com.tencent.sdk.download.probe.DownloadTask(null,
                new DnsManager("http://dl.wec.test/x"), secure, new ArrayList<>(), null, null, false, new AtomicInteger(), new AtomicInteger());
        probe.hijacked = true;
        probe.channelId = "ch7";
        TaskReport report = new TaskReport();
        report.contentLength = 500;
        report.resultCode = 3;
        // The report takes 206 from the request and ch7 from the probe. The two int arguments
        // appear in reverse order ("10,2") after the http code.
        assertEquals("0,0,500,3,-1,,0,1,1,206,10,2,ch7", report.buildReport(request, List.of(probe), 2, 10));

        byte[] data = file("/dl/report.bin", 1024 * 1024);
        String[] seen = new String[3];
        // onSucceed may run while workers are still winding down, so it polls every 10 ms for up
        // to 200 rounds (2 s) until every extra, primary and backup worker is done. Only then does
        // it read the connection summaries.
        Rec cb = new Rec() {
            @Override
            public void onSucceed(DownloadTask t) {
                DownloadTask.ConnectionManager c = t.connections;
                List<com.tencent.sdk.download.engine.worker.DownloadWorker> workers = new ArrayList<>(c.extras);
                workers.add(c.primary);
                workers.add(c.backup);
                for (int i = 0; i < 200 && workers.stream().anyMatch(w -> !w.done); i++) {
                    java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
                }
                seen[0] = c.getSectionKeys();
                seen[1] = c.getStateCodes();
                seen[2] = c.getRangeSummary();
                super.onSucceed(t);
            }
        };
        start("/dl/report.bin", "report.bin", cb);
        cb.await();
        // Each worker adds one "0:<n>;" section key. The test needs at least two workers, so the 1
        // MB file must be split.
        int workers = seen[0].split(";").length;
        assertTrue(seen[0], workers >= 2 && seen[0].matches("(0:-?\\d+;)+"));
        // Every worker reports state code 2, one character per worker with no separator.
        assertEquals("2".repeat(workers), seen[1]);
        long covered = 0;
        // Ranges are "start-end" pairs separated by commas, with ';' closing each worker's list.
        // Summing end minus start over all of them must give the file length; for example
        // "0-524288,524288-1048576;" sums to 1048576.
        for (String r : seen[2].replace(";", "").split(",")) {
            String[] ab = r.split("-");
            covered += Long.parseLong(ab[1]) - Long.parseLong(ab[0]);
        }
        assertEquals(data.length, covered);
    }

    @Test
    public void throttledStreamKeepsNearItsLimit() throws Exception {
        byte[] data = new byte[3 * 1024 * 1024];
        boolean[] closed = {false};
        // The limit of 4096 matches the 4 MB/s in the assertion message below. At that rate 3 MB
        // takes about 750 ms, which is why the lower bound is 700 ms.
        InputStream in = BandwidthThrottler.getInstance().new ThrottledInputStream(new ByteArrayInputStream(data) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, 4096);
        long t0 = SystemClock.elapsedRealtime();
        // One read call must return the whole 3 MB, so the throttled read keeps filling the array
        // across throttle waits instead of returning a short count.
        assertEquals(data.length, in.read(new byte[data.length]));
        long ms = SystemClock.elapsedRealtime() - t0;
        assertTrue("3 MB at 4 MB/s took " + ms + " ms", ms >= 700 && ms < 3000);
        in.close();
        assertTrue(closed[0]);
    }

    @Test
    public void storage() throws Exception {
        // A status stored while downloading is normalised to PAUSED's ordinal, so a task found
        // running in the table reads back as paused.
        assertEquals(TaskStatus2.PAUSED.ordinal(), HistoryTaskDb.normalizeStatus(TaskStatus2.DOWNLOADING));
        file("/dl/stored.bin", 1500 * 1024);
        Rec cb = new Rec();
        DownloadTask t = start("/dl/slow/stored.bin", "stored.bin", cb);
        // SystemClock.sleep moves Robolectric's clock, and Thread.sleep gives the engine's real
        // threads time to run; the loop needs both for the first "received" event to arrive.
        while (!cb.events.contains("received")) {
            SystemClock.sleep(20);
            Thread.sleep(20);
        }
        assertTrue(cb.events + " " + t.getState(), t.isActive());
        // While the task is still active, both the history row and the share table already hold
        // PAUSED, the normalised status.
        assertEquals(TaskStatus2.PAUSED, row(dir.getPath(), "stored.bin").status);
        try (Cursor c = TaskManager.getInstance().shareDb.getReadableDatabase().rawQuery(
                "SELECT status FROM share_down_task_table WHERE saveName=?", new String[] { "stored.bin" })) {
            assertTrue(c.moveToFirst());
            assertEquals(TaskStatus2.PAUSED.ordinal(), c.getInt(0));
        }
        // Pausing ends the task, so the await below returns without downloading the whole file.
        t.markStopped(false, 0, "", TaskStatus2.PAUSED);
        cb.await();

        SaveBuffer buffer = new SaveBuffer();
        byte[] block = { 1, 2, 3, 4, 5, 6 };
        // Only the first 5 bytes of the block are buffered. Changing block[0] afterwards must not
        // reach the buffered copy, which still starts with 1.
        buffer.append(3, 100, block, 5);
        block[0] = 9;
        assertEquals(5, buffer.bufferedBytes);
        SaveBuffer.SaveBlock b = buffer.poll();
        assertEquals(3, b.sectionId);
        assertEquals(100, b.offset);
        assertEquals(1, b.data[0]);
        assertEquals(5, b.data.length);
        // Once the single block is polled, the buffer is empty: poll gives null and the byte count
        // is back to 0.
        assertNull(buffer.poll());
        assertEquals(0, buffer.bufferedBytes);

        // The record round-trips unchanged. remainingLength(-1) gives 500, which equals the
        // record's last field minus the one before it (1000 - 500).
        TaskSegment seg = new TaskSegment(null, "1,2,0,500,1000");
        assertEquals("1,2,0,500,1000", seg.toRecord());
        assertEquals(500, seg.remainingLength(-1));
        // A record with only two fields gives a segment that is not enabled.
        assertFalse(new TaskSegment(null, "1,2").enabled);

        AtomicInteger saves = new AtomicInteger();
        // The callback counts passes and always returns false, because the counter never goes
        // negative.
        SaveThread thread = new SaveThread(() -> saves.incrementAndGet() < 0);
        Thread.sleep(100);
        // The count after 100 ms is the idle baseline; later checks measure only what happens
        // after wakeUp.
        int idle = saves.get();
        thread.wakeUp();
        Thread.sleep(350);
        thread.cancelWake();
        int woken = saves.get() - idle;
        // About 350 ms of being awake must give 2 to 6 save passes.
        assertTrue("passes while woken: " + woken, woken >= 2 && woken <= 6);
        // The first 250 ms wait lets any pass still running finish. The count must then stay the
        // same over the next 250 ms, showing cancelWake stopped the repeats.
        Thread.sleep(250);
        int after = saves.get();
        Thread.sleep(250);
        assertEquals(after, saves.get());
    }
}
