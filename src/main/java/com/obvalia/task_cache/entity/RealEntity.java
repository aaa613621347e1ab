/*
 * Wraps a cached value with the time it was stored and an expiry time. The expiry time stays 0
 * until setExpireTime is called.
 */
package com.obvalia.task_cache.entity;

import java.io.Serializable;

public class RealEntity<T> implements Serializable {
    private long expireTime;
    private long timestamp;
    private T data;

    public RealEntity(T data, long timestamp) {
        this.timestamp = timestamp;
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getData() {
        return data;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
