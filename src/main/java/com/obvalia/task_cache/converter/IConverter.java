package com.obvalia.task_cache.converter;

import com.obvalia.task_cache.entity.RealEntity;

import java.lang.reflect.Type;

/** Turns cache entries into bytes for the disk and back. */
public interface IConverter<T> {
    byte[] serialize(RealEntity t);

    /** The entry in [cacheBuffer] whose data is of [resultType]; null when it cannot be read. */
    RealEntity deserialize(byte[] cacheBuffer, Type resultType);
}
