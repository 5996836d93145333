/*
 * Configuration for ImageLoader, whose build step sizes the memory cache from the heap limit; for
 * example, a 256 MiB maxMemory gives 33554432 bytes.
 */
package com.box.image.loader;

import android.content.Context;

public class ImageLoaderConfig {

    /** 内存缓存上限(字节) */
    final int memoryCacheSize;

    private ImageLoaderConfig(int memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** 内存缓存取可用内存的 1/8 */
        public ImageLoaderConfig build() {
            return new ImageLoaderConfig((int) (Runtime.getRuntime().maxMemory() / 8));
        }
    }
}
