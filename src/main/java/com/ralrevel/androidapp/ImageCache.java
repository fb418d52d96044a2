/*
 * Caches bitmaps by URL behind soft references, so the runtime may reclaim them under memory
 * pressure; a lookup for a reclaimed bitmap then returns null, as for an unknown URL.
 */
package com.ralrevel.androidapp;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {

    private Map<String, SoftReference<Bitmap>> bitmapCache;

    public ImageCache() {
        bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public Bitmap getBitmap(String url) {
        if (!this.bitmapCache.containsKey(url)) {
            return null;
        }

        SoftReference<Bitmap> softRef = this.bitmapCache.get(url);
        // Null here means the bitmap was reclaimed, and the entry for it stays in the map.
        return softRef.get();
    }

    public void putBitmap(String url, Bitmap bitmap) {
        this.bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
    }
}
