/*
 * Shows remote images in ImageViews without blocking the UI thread. displayImage answers from the
 * shared memory cache when it can. Otherwise a worker reads the file from disk, downloading it
 * first if needed, then caches the bitmap and posts it to the main thread, where it is shown only
 * if the view still wants that URL.
 */
package com.ralrevel.androidapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ralrevel.androidapp.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image URLs into ImageViews off the UI thread: memory cache (ImageCache), then a file in the
 * app's cache folder, then the network. A view reused for another URL meanwhile keeps the newer one.
 */
public class ImageLoader {
    /**
     * The memory cache and the three-thread pool are static, so all loaders share them; the wanted
     * map belongs to each loader and has weak keys, so discarded views drop out by themselves.
     */
    private static final ImageCache memoryCache = new ImageCache();
    private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void displayImage(final String url, final ImageView view) {
        // This is recorded first, so that any earlier load still pending for this view sees it is
        // no longer wanted; setting the cached bitmap or null below also clears the old image at
        // once.
        wanted.put(view, url);
        Bitmap cached = url == null ? null : memoryCache.getBitmap(url);
        view.setImageBitmap(cached);
        if (url == null || cached != null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null)
                    return;
                memoryCache.putBitmap(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a row reused from URL A to URL B maps the view to B, so A's
                        // finished load is cached but not shown.
                        if (url.equals(wanted.get(view)))
                            view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                // Downloading into a .part file and renaming it afterwards keeps exists() from
                // taking a half-written download for a complete one; after a failed download no
                // complete file exists, so the next call tries again.
                File part = new File(cacheDir, file.getName() + ".part");
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    AppUtils.copyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
                part.renameTo(file);
            }
            // decodeFile returns null for data that is not an image, and then nothing is cached or
            // shown.
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Log.w("ImageLoader", "cannot load " + url + ": " + e);
            return null;
        }
    }
}
