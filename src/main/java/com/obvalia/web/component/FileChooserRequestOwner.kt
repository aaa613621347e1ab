/*
 * Holds at most one pending file-chooser callback, keyed by a request code from a counter shared
 * by all instances. replace installs a new callback and answers the one it displaces with null.
 * complete, cancel, cancelCurrent and close each detach the pending entry under the lock and
 * deliver after releasing it, so a callback runs at most once and never while the lock is held.
 * After close, every new callback is answered with null at once and never becomes pending.
 */
package com.obvalia.web.component

internal class FileChooserRequestOwner<T> {
    class Request(val requestCode: Int)

    private data class Pending<T>(
        val request: Request,
        val callback: Callback<T>,
    )

    interface Callback<T> {
        fun onReceiveValue(value: T?)
    }

    private val lock = Any()
    private var pending: Pending<T>? = null
    private var closed = false

    fun replace(callback: Callback<T>): Request {
        val request: Request
        val previous: Pending<T>?
        val rejected: Pending<T>?
        synchronized(lock) {
            request = Request(nextGlobalRequestCode())
            if (closed) {
                previous = null
                rejected = Pending(request, callback)
            } else {
                previous = pending
                pending = Pending(request, callback)
                rejected = null
            }
        }
        deliver(previous, null)
        deliver(rejected, null)
        return request
    }

    fun isCurrent(requestCode: Int): Boolean = synchronized(lock) {
        pending?.request?.requestCode == requestCode
    }

    fun isCurrent(request: Request): Boolean = synchronized(lock) { pending?.request == request }

    fun complete(requestCode: Int, value: T?): Boolean {
        val active = take(requestCode) ?: return false
        deliver(active, value)
        return true
    }

    fun cancel(requestCode: Int): Boolean {
        val active = take(requestCode) ?: return false
        deliver(active, null)
        return true
    }

    fun cancelCurrent(): Boolean {
        val active = synchronized(lock) {
            pending.also { pending = null }
        }
        return active?.also { deliver(it, null) } != null
    }

    fun close(): Boolean {
        val active = synchronized(lock) {
            closed = true
            pending.also { pending = null }
        }
        deliver(active, null)
        return active != null
    }

    private fun take(requestCode: Int): Pending<T>? = synchronized(lock) {
        // Only a matching code clears the slot. A stale code, such as 50001 after replace has
        // moved on to 50002, returns null and leaves the newer request pending.
        pending?.takeIf { it.request.requestCode == requestCode }?.also { pending = null }
    }

    private fun deliver(target: Pending<T>?, value: T?) {
        // A RuntimeException from a callback is swallowed, so it never reaches the caller of
        // replace, complete, cancel or close.
        try {
            target?.callback?.onReceiveValue(value)
        } catch (ignored: RuntimeException) {
        }
    }

    private companion object {
        private const val FIRST_REQUEST_CODE = 50_000
        private const val LAST_REQUEST_CODE = 60_000
        private var nextRequestCode = FIRST_REQUEST_CODE

        @Synchronized
        private fun nextGlobalRequestCode(): Int {
            val requestCode = nextRequestCode
            nextRequestCode =
                if (requestCode == LAST_REQUEST_CODE) FIRST_REQUEST_CODE else requestCode + 1
            return requestCode
        }
    }
}
