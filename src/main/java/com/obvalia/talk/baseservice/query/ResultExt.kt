package com.obvalia.talk.baseservice.query

import com.obvalia.network.HttpEngine

/**
 * Finishes a Result made from a stored reply (HttpTaskRetryStrategy.parseResponse): its data is the
 * reply's JSON, and it counts as a success as given (only successful replies are stored).
 */
internal fun HttpEngine.Result.complete(success: Boolean) {
    data = json
    this.success = success
}
