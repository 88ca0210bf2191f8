package com.pelvedor.timetecandroid.object;

import android.content.Context;

import java.io.File;

/**
 * The files ImageLoader downloaded, kept in the app's cache folder under the url's hash code.
 */
public class DiskCache {

    private final File cacheDir;

    public DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
