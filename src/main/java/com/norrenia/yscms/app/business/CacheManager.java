package com.norrenia.yscms.app.business;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders (pictures, cached lists): their size, and emptying them.
 */
public class CacheManager {

    /** The size of the cache, e.g. "0KB", "12.50KB" or "3.20MB". */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        return String.format(Locale.US, "%.2fMB", kb / 1024);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.isDirectory()) {
            return file == null ? 0 : file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Deletes what the folder holds, keeping the folder. */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }
}
