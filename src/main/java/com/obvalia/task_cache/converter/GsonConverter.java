/*
 * Turns cache entries into JSON bytes with Gson and back into RealEntity objects. serialize writes
 * the whole entity, including its timestamps, using the platform default charset. deserialize
 * builds a RealEntity<resultType> type at runtime so Gson can restore the generic data field, and
 * gives null when parsing fails.
 */
package com.obvalia.task_cache.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvalia.task_cache.entity.RealEntity;
import com.obvalia.task_cache.util.Utilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonConverter<T> implements IConverter<T> {
    /**
     * Date fields are written and read in this one pattern, so bytes written here parse back with
     * the same converter.
     */
    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * Builds a ParameterizedType by hand so a runtime Type can fill RealEntity's type argument,
     * for example RealEntity<User>.
     */
    private ParameterizedType createParameterizedType(final Class rawType,
                                                      final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }
        };
    }

    @Override
    public byte[] serialize(RealEntity t) {
        final String json = gson.toJson(t);
        return json.getBytes();
    }

    @Override
    public RealEntity deserialize(byte[] cacheBuffer, Type resultType) {
        Utilities.checkNotNull(resultType, "type is null.");
        // Decodes with the default charset, which matches what serialize uses for getBytes.
        final String json = new String(cacheBuffer);
        final ParameterizedType type = createParameterizedType(RealEntity.class, resultType);
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            // Any parse error becomes null, so callers must treat null as a miss.
            return null;
        }
    }
}
