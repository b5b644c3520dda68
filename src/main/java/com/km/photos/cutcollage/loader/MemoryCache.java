package com.km.photos.cutcollage.loader;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The decoded bitmaps of ThumbnailLoader by path, least recently used first; the eldest are dropped
 * while the bytes held pass a quarter of the heap.
 */
public class MemoryCache {
    private final Map<String, Bitmap> cache = new LinkedHashMap<>(16, 0.75f, true);
    private long size = 0;
    private final long limit = Runtime.getRuntime().maxMemory() / 4;

    public synchronized Bitmap get(String id) {
        return cache.get(id);
    }

    public synchronized void put(String id, Bitmap bitmap) {
        if (bitmap == null) return;
        Bitmap old = cache.put(id, bitmap);
        if (old != null) size -= old.getByteCount();
        size += bitmap.getByteCount();
        Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
        while (size > limit && it.hasNext()) {
            size -= it.next().getValue().getByteCount();
            it.remove();
        }
    }

    public synchronized void clear() {
        cache.clear();
        size = 0;
    }
}
