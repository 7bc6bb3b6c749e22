package com.tencent.kgvmp.util;

import android.content.Context;

import java.io.File;

/**
 * Turns a path the game gives into a file path: relative paths are under the host's files dir.
 */
public final class PathResolver {
    private PathResolver() {
    }

    public static String resolve(String path) {
        Context context = AppContext.getContext();
        if (path == null || path.startsWith("/") || context == null) {
            return path;
        }
        return new File(context.getFilesDir(), path).getPath();
    }
}
