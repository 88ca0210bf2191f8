package com.pelvedor.timetecandroid.object;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The pictures ImageLoader has shown in this run, by url, up to an eighth of the heap.
 */
public class MemoryCache {

    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
