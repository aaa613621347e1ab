/*
 * A single no-argument callback that NetworkLogManager.onAuthFail forwards to when it is set.
 */
package com.obvalia.network.logger

interface NetworkAuthFailListener {
    fun onAuthFail()
}
