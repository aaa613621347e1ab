/*
 * Runs a release action at most once across threads: the flag is set under the lock before the
 * block runs, so any later caller gets false.
 */
package com.obvalia.web.privacy

class PrivacyWebReleaseGate {
    @Volatile
    var isReleased = false
        private set

    fun release(block: () -> Unit): Boolean {
        synchronized(this) {
            if (isReleased) return false
            isReleased = true
        }
        // The block runs outside the lock. If it throws, the gate still counts as released.
        block()
        return true
    }
}
