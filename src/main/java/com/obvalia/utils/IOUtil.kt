package com.obvalia.utils

import java.io.Closeable

object IOUtil {
    /** Closes [closeable] when it is not null, swallowing the close failure. */
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            LogEx.warn(e.message)
        }
    }
}
