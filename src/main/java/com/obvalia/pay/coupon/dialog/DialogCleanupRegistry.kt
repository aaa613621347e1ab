/*
 * Collects cleanup callbacks and runs each one once on clear. Any callback added after clear runs
 * immediately instead.
 */
package com.obvalia.pay.coupon.dialog

class DialogCleanupRegistry {
    private val cleanups = mutableListOf<() -> Unit>()
    private var isCleared = false

    fun add(cleanup: () -> Unit) {
        if (isCleared) {
            cleanup()
            return
        }
        cleanups.add(cleanup)
    }

    fun clear() {
        if (!isCleared) {
            isCleared = true
            // The list is copied and then emptied, so the callbacks run from a snapshot.
            val localCleanups = cleanups.toList()
            cleanups.clear()
            localCleanups.forEach { it() }
        }
    }
}
