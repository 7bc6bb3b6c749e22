/*
 * Exercises the SDK's storage and utility classes against the Robolectric files directory. It
 * covers the struct cache round trip and its null results, Compressor and ZipArchive, the task
 * executor and the named handler threads. It also covers device info, file and stream helpers,
 * MD5, the TEA cipher's output size and the download directory. Every test starts from
 * BsTestSupport.setUp, and files is read afterwards because it comes from the context that setUp
 * installs.
 */
package com.tencent.bs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.SdkContext;
import com.tencent.bs.concurrent.HandlerThreads;
import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.dl.jce.TencentDownLoadSetting;
import com.tencent.bs.dl.storage.DownloadDirs;
import com.tencent.bs.network.cache.CacheFile;
import com.tencent.bs.network.cache.StructCache;
import com.tencent.bs.network.codec.Compressor;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.network.codec.zip.ZipArchive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StorageAndUtilTest {
    /**
     * The app's files directory, under which the cache, zip and scratch files are written.
     */
    private File files;

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
        files = SdkContext.getInstance().getContext().getFilesDir();
    }

    @Test
    public void structCacheRoundTripsAndGivesNullForMissingOrCorrupt() throws Exception {
        TencentDownLoadSetting setting = new TencentDownLoadSetting(new ArrayList<String>(Arrays.asList("a", "b")));
        // After save, the file must exist at the path CacheFile.buildPath gives for bssdk/cache,
        // key "KEY" and a null third argument. The corruption step below depends on finding this
        // exact path.
        StructCache.getInstance().save("KEY", setting);
        File file = new File(CacheFile.buildPath(files + "/bssdk/cache", "KEY", null));
        assertTrue(file.isFile());
        assertEquals(Arrays.asList("a", "b"), StructCache.getInstance().load("KEY", TencentDownLoadSetting.class).urlList);

        // A key that was never saved loads as null.
        assertNull(StructCache.getInstance().load("OTHER", TencentDownLoadSetting.class));
        byte[] bytes = JceSerializer.serialize(setting);
        // The serialized bytes are written back one byte short. A load of that truncated file must
        // return null rather than throw.
        FileUtils.writeFile(Arrays.copyOf(bytes, bytes.length - 1), file.getPath());
        assertNull(StructCache.getInstance().load("KEY", TencentDownLoadSetting.class));
    }

    @Test
    public void compressorRoundTripsAndZipRefusesEncryptedEntries() throws Exception {
        byte[] data = "hello hello hello hello".getBytes();
        byte[] zipped = Compressor.compress(data);
        assertArrayEquals(data, Compressor.decompress(zipped));
        // Both empty input and the first four bytes of real compressed output decompress to null.
        assertNull(Compressor.decompress(new byte[0]));
        assertNull(Compressor.decompress(Arrays.copyOf(zipped, 4)));

        File zip = new File(files, "t.zip");
        // A one-entry archive written with java.util.zip. It serves as the known-good input for
        // ZipArchive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("A".getBytes());
            out.closeEntry();
        }
        List<String> names = new ArrayList<String>();
        try (ZipArchive archive = new ZipArchive(zip.getPath())) {
            for (ZipEntry e : Collections.list(archive.entries())) {
                names.add(e.getName());
                // Each entry's stream must start with the byte 'A' that was written above.
                assertEquals('A', archive.getInputStream(e).read());
            }
        }
        assertEquals(Arrays.asList("a.txt"), names);

        // Flag bit 0 (encrypted) in the local and the central header.
        byte[] raw = java.nio.file.Files.readAllBytes(zip.toPath());
        // In the ZIP format, byte 6 of the local file header is the low byte of the
        // general-purpose flags. The first local header starts at offset 0 here.
        raw[6] |= 1;
        // The scan runs backwards from before the 22-byte end-of-central-directory record, looking
        // for the central header signature. Its flags sit at offset 8, and break stops after the
        // single entry's header.
        for (int i = raw.length - 22; i >= 0; i--) {
            if (raw[i] == 0x50 && raw[i + 1] == 0x4b && raw[i + 2] == 1 && raw[i + 3] == 2) {
                raw[i + 8] |= 1;
                break;
            }
        }
        java.nio.file.Files.write(zip.toPath(), raw);
        try (ZipArchive archive = new ZipArchive(zip.getPath())) {
            // Opening the encrypted entry must throw IOException. Reaching fail means the stream
            // opened.
            archive.getInputStream(archive.entries().nextElement());
            fail("encrypted entry opened");
        } catch (IOException expected) {
        }
    }

    @Test
    public void threadsAndUtilities() throws Exception {
        // A Callable's result comes back through the returned future. A null Runnable gives a null
        // future instead of throwing.
        assertEquals(Integer.valueOf(7), TaskExecutor.getInstance().submit(() -> 7).get(5, TimeUnit.SECONDS));
        assertNull(TaskExecutor.getInstance().submit((Runnable) null));
        final CountDownLatch ran = new CountDownLatch(1);
        final long start = System.nanoTime();
        final long[] after = new long[1];
        // The delay is measured with nanoTime. The bound of 290 ms allows 10 ms of timer slack on
        // the 300 ms request.
        TaskExecutor.getInstance().postDelayed(() -> {
            after[0] = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            ran.countDown();
        }, 300);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(after[0] >= 290);

        Handler report = HandlerThreads.getHandler(HandlerThreads.HandlerType.REPORT);
        // The same handler instance is returned for the same type, and its looper thread is named
        // after the enum constant.
        assertSame(report, HandlerThreads.getHandler(HandlerThreads.HandlerType.REPORT));
        assertEquals("REPORT", report.getLooper().getThread().getName());

        String device = DeviceUtils2.getDeviceInfo();
        // Device info must not contain '|', the separator used by the pipe-separated report rows.
        assertFalse(device.contains("|"));
        assertFalse(DeviceUtils2.getInstance().getModel().contains(" "));
        assertEquals(2, DeviceUtils2.getInstance().getImeis().length);

        File f = new File(files, "u.bin");
        byte[] big = new byte[20000];
        Arrays.fill(big, (byte) 3);
        // 20000 bytes is more than the pool's 16384, so the read cannot fit in one buffer.
        assertTrue(FileUtils.writeFile(big, f.getPath()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayPool pool = new ByteArrayPool(16384);
        assertTrue(FileUtils.readFile(f.getPath(), out, pool));
        assertArrayEquals(big, out.toByteArray());
        // A 100-byte request is answered with an 8192-byte array.
        assertEquals(8192, pool.getBuffer(100).length);
        assertArrayEquals(big, IoUtils.readAll(new java.io.FileInputStream(f)));
        assertTrue(IoUtils.isEmpty(new byte[0]));

        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5Hex("abc"));
        assertEquals("", StringUtils2.nullToEmpty(null));
        // Only the output shape is checked. For the 5-byte input the ciphertext must be a whole
        // number of 8-byte blocks and at least 16 bytes.
        byte[] sealed = new TeaCipher().encrypt("12345".getBytes(), new byte[16]);
        assertEquals(0, sealed.length % 8);
        assertTrue(sealed.length >= 16);

        // Either path is accepted: a download folder named after the package, or the
        // bssdk/download fallback.
        String dir = DownloadDirs.getDownloadDir();
        assertTrue(dir, dir.endsWith("/download/" + SdkContext.getInstance().getPackageName())
                || dir.endsWith("/bssdk/download/"));
    }
}
