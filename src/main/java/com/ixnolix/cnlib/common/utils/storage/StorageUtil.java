/*
 * Measures and empties the app's internal and external cache directories, both taken from the
 * context held by TAgent. Both methods walk the same pair of directories recursively, so
 * getCacheSize covers what clearCache targets.
 */
package com.ixnolix.cnlib.common.utils.storage;

import android.content.Context;

import com.ixnolix.base.app.agent.TAgent;

import java.io.File;

/**
 * 存储工具
 */
public class StorageUtil {

    /**
     * 清除应用缓存目录（内部与外部）下的全部内容
     */
    public static void clearCache() {
        Context context = TAgent.getIntance().getContext();
        deleteChildren(context.getCacheDir());
        // getExternalCacheDir can return null, for example when external storage is unavailable;
        // deleteChildren returns at once on a null directory.
        deleteChildren(context.getExternalCacheDir());
    }

    /**
     * clearCache 所清除的缓存目录的总大小（字节）
     */
    public static long getCacheSize() {
        Context context = TAgent.getIntance().getContext();
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    private static long sizeOf(File dir) {
        long size = 0;
        // A null directory, or a null from listFiles for a missing or unreadable one, counts as
        // zero bytes.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? sizeOf(f) : f.length();
            }
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // File.delete removes a directory only when it is empty, so its children go first;
                // the two cache roots themselves are kept.
                deleteChildren(f);
            }
            f.delete();
        }
    }
}
