package com.obvalia.task_cache.util;

public final class Utilities {
    private Utilities() {
    }

    /** [object], or a NullPointerException with [message] when it is null. */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
