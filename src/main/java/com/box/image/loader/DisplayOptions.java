/*
 * Carries two caching flags, both false by default and from defaultOptions. The Builder sets them
 * on the one instance it holds, and each method returns the builder for chaining.
 */
package com.box.image.loader;

public class DisplayOptions {

    boolean cacheInMemory;
    boolean cacheOnDisk;

    public static DisplayOptions defaultOptions() {
        return new DisplayOptions();
    }

    public static class Builder {

        private final DisplayOptions options = new DisplayOptions();

        public Builder enableMemoryCache() {
            options.cacheInMemory = true;
            return this;
        }

        public Builder enableDiskCache() {
            options.cacheOnDisk = true;
            return this;
        }
    }
}
