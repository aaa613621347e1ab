/*
 * Tracks one owner under a session id drawn from an increasing counter, so calls that carry an
 * outdated id are ignored. open always issues a new id and replaces the owner, returning the
 * displaced one. close and runIfCurrent act only for the id that is still current. Every method
 * synchronizes on the instance.
 */
package com.obvalia.web.ai

/**
 * 记录当前所有者及其会话标识，只放行当前会话的操作。
 * 每次打开都会生成新的会话标识，旧会话随之失效。
 */
class OwnerSessionGate<T : Any> {

    data class OpenTransition<T>(
        val sessionId: Long,
        val previousOwner: T?,
        val owner: T?,
    )

    data class CloseTransition<T>(
        val closed: Boolean,
        val owner: T?,
    )

    private var currentSessionId: Long? = null
    private var currentOwner: T? = null

    @Synchronized
    fun open(owner: T?): OpenTransition<T> {
        val previousOwner = currentOwner
        // Pre-increment makes the first id 1; after two opens, close(1) returns false because only
        // id 2 is current.
        currentSessionId = ++generation
        currentOwner = owner
        return OpenTransition(generation, previousOwner, owner)
    }

    /**
     * @param sessionId 要关闭的会话标识
     * @return 仅当 sessionId 为当前会话时关闭并清空所有者；否则不做任何操作。
     */
    @Synchronized
    fun close(sessionId: Long): CloseTransition<T> {
        if (!isCurrent(sessionId)) return CloseTransition(false, null)
        val owner = currentOwner
        currentSessionId = null
        currentOwner = null
        return CloseTransition(true, owner)
    }

    @Synchronized
    fun currentSessionId(): Long? = currentSessionId

    @Synchronized
    fun isCurrent(sessionId: Long): Boolean = sessionId == currentSessionId

    @Synchronized
    fun isCurrentOwner(owner: T): Boolean = currentOwner === owner

    @Synchronized
    fun runIfCurrent(sessionId: Long, action: () -> Unit): Boolean {
        if (!isCurrent(sessionId)) return false
        // Runs while the instance lock is held, so an open or close from another thread waits
        // until the action returns.
        action()
        return true
    }

    private var generation = 0L
}
