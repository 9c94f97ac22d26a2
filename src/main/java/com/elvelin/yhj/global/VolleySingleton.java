/*
 * Holds one Volley request queue and one Volley image loader for the whole process, created lazily
 * on the first getInstance call. Requests go through addToRequestQueue. Images fetched by the
 * loader are kept in an in-memory LRU cache whose size is counted in bytes.
 */
package com.elvelin.yhj.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列和图片加载器
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // 用 Application 的 Context，队列不持有 Activity
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // 图片内存缓存：最多占用可用内存的 1/8
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // The cache counts bytes through sizeOf. For example, with maxMemory at 64 MB the
            // limit is 8 MB, and a 100×100 ARGB_8888 bitmap (400 bytes per row) counts as 40,000.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Must use the same unit as cacheSize; returning 1 here would turn the byte
                    // limit into a count of bitmaps.
                    return value.getRowBytes() * value.getHeight();
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that two threads calling at once cannot build two queues. Only the first
     * caller's context is used, and later ones are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Volley starts the request once it is queued and delivers responses on the main thread.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }
}
