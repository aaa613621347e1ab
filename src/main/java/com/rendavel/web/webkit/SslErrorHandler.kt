package com.rendavel.web.webkit

/**
 * Wrapper for android.webkit.SslErrorHandler / X5 SslErrorHandler.
 *
 * `cancel` and `proceed` enforce mutual-exclusion via a synchronized
 * state machine: the FIRST call wins, every subsequent call is a no-op.
 */
class SslErrorHandler private constructor(
    private val androidHandler: android.webkit.SslErrorHandler?,
    private val x5Handler: Any?,
) {
    /**
     * Terminal decision state. Once the wrapper transitions out of
     * [OPEN], every further cancel/proceed is swallowed.
     */
    private enum class Terminal { OPEN, PROCEEDED, CANCELED }

    private val terminalLock = Any()

    private var terminal: Terminal = Terminal.OPEN

    /**
     * Atomically attempt to transition this handler to [target]; returns
     * `true` iff the caller won the race and should now perform the
     * real cancel/proceed on the wrapped Android/X5 handler.
     */
    private fun transitionTo(target: Terminal): Boolean = synchronized(terminalLock) {
        if (terminal != Terminal.OPEN) {
            false
        } else {
            terminal = target
            true
        }
    }

    /**
     * The X5 method is found by name and argument count only, and the first match is used. Any
     * lookup or invoke failure returns null, so a missing method does nothing.
     */
    private fun x5Call(methodName: String, vararg args: Any?): Any? {
        val h = x5Handler ?: return null
        return try {
            val method = h.javaClass.methods.firstOrNull {
                it.name == methodName && it.parameterTypes.size == args.size
            }
            method?.invoke(h, *args)
        } catch (e: Throwable) {
            null
        }
    }

    fun cancel() {
        // If another call already decided, return before touching either handler. The wrapped
        // handler then receives at most one cancel or proceed.
        if (!transitionTo(Terminal.CANCELED)) return
        androidHandler?.cancel()
        x5Call("cancel")
    }

    fun proceed() {
        if (!transitionTo(Terminal.PROCEEDED)) return
        androidHandler?.proceed()
        x5Call("proceed")
    }

    companion object {
        /**
         * A null handler gives a null wrapper, never an empty one.
         */
        @JvmStatic
        fun fromAndroid(h: android.webkit.SslErrorHandler?): SslErrorHandler? =
            h?.let { SslErrorHandler(androidHandler = it, x5Handler = null) }

        @JvmStatic
        fun fromX5(h: Any?): SslErrorHandler? =
            h?.let { SslErrorHandler(androidHandler = null, x5Handler = it) }
    }
}
