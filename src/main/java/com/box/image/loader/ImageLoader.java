/*
 * Process-wide loader that keeps only a configuration and a byte-limited memory cache of bitmaps.
 * getInstance creates it lazily under the class lock. init builds the cache only while config is
 * null, and destroy clears the cache and nulls both fields, which is what lets a later init build
 * them again.
 */
package com.box.image.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 图片加载器(单例)。程序只调用生命周期方法, 没有显示请求, 因此只持有配置和内存缓存 */
public class ImageLoader {

    private static ImageLoader instance;
    private ImageLoaderConfig config;
    private LruCache<String, Bitmap> memoryCache;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** 已初始化时忽略; destroy 之后可重新初始化 */
    public synchronized void init(ImageLoaderConfig config) {
        if (this.config == null) {
            this.config = config;
            // sizeOf makes the LruCache count bytes, matching the byte limit in memoryCacheSize;
            // for example, a 100 by 100 bitmap at 4 bytes per pixel costs 40000.
            memoryCache = new LruCache<String, Bitmap>(config.memoryCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    /** 暂停与停止: 没有进行中的加载任务 */
    public void pause() {
    }

    public void stop() {
    }

    /**
     * Unlike destroy, keeps the cache object and the config, so no new init is needed afterwards.
     */
    public void release() {
        clearMemoryCache();
    }

    public synchronized void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public synchronized void destroy() {
        clearMemoryCache();
        memoryCache = null;
        config = null;
    }
}
