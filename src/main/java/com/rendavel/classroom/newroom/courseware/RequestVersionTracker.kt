package com.rendavel.classroom.newroom.courseware

// Lets responses of requests superseded by a newer one be ignored.
internal class RequestVersionTracker {
    private var version = 0L

    /**
     * Bumps the version without issuing one, so every outstanding request becomes stale.
     */
    fun invalidate() {
        version += 1L
    }

    fun next(): Long {
        version += 1L
        return version
    }

    fun isCurrent(requestVersion: Long): Boolean = requestVersion == version

    fun <T> updateIfCurrent(
        requestVersion: Long,
        current: T,
        transform: (T) -> T
    ): T = if (isCurrent(requestVersion)) transform(current) else current
}
