/*
 * Pairs an LruCache with an optional folder of files under the same keys. The Builder gathers
 * settings, and build() makes the cache and creates the folder if it is missing. get looks in
 * memory first and, on a miss, reads the key's file through the converter and puts the result back
 * in memory. put writes memory, then disk. Age is checked only on read, where an expired entry is
 * removed from both places.
 */
package com.obvalia.task_cache.cache;

import android.util.LruCache;

import com.obvalia.task_cache.converter.GsonConverter;
import com.obvalia.task_cache.converter.IConverter;
import com.obvalia.task_cache.entity.CacheResponse;
import com.obvalia.task_cache.entity.RealEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A keyed cache of objects with an age limit per entry: kept in memory (the most recent
 * [Builder#memoryCount] entries) and, when a folder is given, on disk through a converter (Gson by
 * default) so entries outlive the process. An entry older than its cache time reads as empty and
 * is removed; a cache time of 0 or less never expires.
 */
public class CacheCore {
    private final File diskDir;
    private final IConverter converter;
    private final long defaultCacheTime;
    private final LruCache<String, RealEntity> memory;

    private CacheCore(Builder builder) {
        diskDir = builder.diskDir;
        converter = builder.converter != null ? builder.converter : new GsonConverter();
        defaultCacheTime = builder.defaultCacheTime;
        // A memoryCount of 0 or less becomes 1, since LruCache rejects a maximum size below 1.
        memory = new LruCache<>(Math.max(1, builder.memoryCount));
        if (diskDir != null && !diskDir.exists()) {
            diskDir.mkdirs();
        }
    }

    public static class Builder {
        File diskDir;
        IConverter converter;
        /**
         * 24 * 3600 * 1000 = 86,400,000 ms, one day; the last factor is long, so the product is
         * computed as a long.
         */
        long defaultCacheTime = 24 * 3600 * 1000L;
        int memoryCount = 64;

        public Builder diskDir(File dir) {
            diskDir = dir;
            return this;
        }

        public Builder converter(IConverter converter) {
            this.converter = converter;
            return this;
        }

        /** How long (ms) an entry put without a time stays. */
        public Builder defaultCacheTime(long millis) {
            defaultCacheTime = millis;
            return this;
        }

        public Builder memoryCount(int count) {
            memoryCount = count;
            return this;
        }

        public CacheCore build() {
            return new CacheCore(this);
        }
    }

    /**
     * put does not read this value; callers pass it in as cacheTime themselves.
     */
    public long defaultCacheTime() {
        return defaultCacheTime;
    }

    /**
     * Names the file by the key's MD5 digest as 32 hex digits. %032x keeps leading zeros, so a
     * digest that starts with a zero byte still gives 32 characters. The key must be non-null.
     */
    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(diskDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the name is the hex of the key's hash code, so two keys with equal hash
            // codes share one file.
            return new File(diskDir, Integer.toHexString(key.hashCode()));
        }
    }

    private static boolean expired(RealEntity entity) {
        long ttl = entity.getExpireTime();
        // Example: timestamp 1000 and ttl 500 is still live at 1500, because 500 is not greater
        // than 500, and expired at 1501; a ttl of 0 or less never expires.
        return ttl > 0 && System.currentTimeMillis() - entity.getTimestamp() > ttl;
    }

    public <T> CacheResponse<T> get(String key, Class<T> clazz) {
        // A null class reads as Object.
        return get(key, (Type) (clazz == null ? Object.class : clazz));
    }

    @SuppressWarnings("unchecked")
    public <T> CacheResponse<T> get(String key, Type type) {
        RealEntity entity = memory.get(key);
        if (entity == null && diskDir != null) {
            File file = fileFor(key);
            if (file.isFile()) {
                try {
                    // A read error leaves entity null, so the call answers empty, as it would for
                    // a missing key.
                    entity = converter.deserialize(Files.readAllBytes(file.toPath()), type);
                } catch (IOException ignored) {
                }
                if (entity != null) {
                    memory.put(key, entity);
                }
            }
        }
        if (entity == null) {
            return new CacheResponse<>();
        }
        if (expired(entity)) {
            // The expired entry is dropped from memory and disk before the empty answer.
            remove(key);
            return new CacheResponse<>();
        }
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // uses the value.
        return new CacheResponse<>((T) entity.getData());
    }

    /** Stores [data] under [key] for [cacheTime] ms. */
    public <T> boolean put(T data, String key, long cacheTime) {
        // The timestamp is taken here, so the age counts from this put; a cacheTime of 0 or less
        // never expires.
        RealEntity<T> entity = new RealEntity<>(data, System.currentTimeMillis());
        entity.setExpireTime(cacheTime);
        // Memory is updated before the disk write, so a false return still leaves the entry
        // readable in memory for this process.
        memory.put(key, entity);
        if (diskDir == null) {
            return true;
        }
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(converter.serialize(entity));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean remove(String key) {
        memory.remove(key);
        // True when there is no folder, no file, or the delete worked; the memory entry is dropped
        // in every case.
        return diskDir == null || !fileFor(key).exists() || fileFor(key).delete();
    }

    public boolean removeAll(String[] keys) {
        boolean ok = true;
        for (String key : keys) {
            // &= does not short-circuit, so each key is still removed after an earlier failure.
            ok &= remove(key);
        }
        return ok;
    }

    public boolean clear() {
        memory.evictAll();
        boolean ok = true;
        // listFiles gives null for a missing folder, which counts as success; any failed delete
        // makes the result false.
        File[] files = diskDir == null ? null : diskDir.listFiles();
        if (files != null) {
            for (File f : files) {
                ok &= f.delete();
            }
        }
        return ok;
    }
}
