package com.obvalia.task_cache.entity;

/** What a cache read found: the data, or nothing. */
public class CacheResponse<T> {
    private final T data;

    public CacheResponse() {
        this(null);
    }

    public CacheResponse(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    public boolean isEmpty() {
        return data == null;
    }
}
