/*
 * One eagerly created shared instance holds filter results keyed by string, reached through
 * getBitmap and setBitmap.
 */
package com.alsadex.photoeditor.sketchphotomaker.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Filter results in memory by key, up to an eighth of the heap, least recently used first out. */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    /**
     * The limit and sizeOf are both in bytes. With a 256 MB heap the cache holds 32 MB, about six
     * 1280×960 ARGB_8888 bitmaps of 4,915,200 bytes each.
     */
    private final LruCache<String, Bitmap> bitmaps =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    public static CacheManager getInstance() {
        return instance;
    }

    public Bitmap getBitmap(String key) {
        // Returns null when the key was never stored or has been evicted.
        return bitmaps.get(key);
    }

    public void setBitmap(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }
}
