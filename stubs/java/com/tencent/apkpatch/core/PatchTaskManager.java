/* Stand-in for the APK patch library's PatchTaskManager (outside code): runs patch tasks one at a time. */
package com.tencent.apkpatch.core;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PatchTaskManager {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void add(final PatchTask task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                apply(task);
            }
        });
    }

    /** Applies the patch with jbsdiff (bspatch) and writes the new APK; other algorithms fail. */
    static void apply(PatchTask task) {
        task.state = PatchTask.STATE_RUNNING;
        File out = new File(task.newApkPath);
        try {
            if (task.algorithm != PatchTask.ALGORITHM_BSDIFF) {
                throw new IllegalArgumentException("unsupported patch algorithm " + task.algorithm);
            }
            byte[] old = Files.readAllBytes(new File(task.oldApkPath).toPath());
            byte[] patch = Files.readAllBytes(new File(task.patchFileInfo.path).toPath());
            File parent = out.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                Patch.patch(old, patch, os);
            }
            task.state = PatchTask.STATE_SUCCEED;
        } catch (Exception e) {
            out.delete();
            task.error = String.valueOf(e);
            task.state = PatchTask.STATE_FAILED;
        }
    }
}
