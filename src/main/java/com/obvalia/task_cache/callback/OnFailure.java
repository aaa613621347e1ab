/*
 * Callback contract that passes a single Exception to the code handling a failure.
 */
package com.obvalia.task_cache.callback;

public interface OnFailure {

    void onFailure(final Exception failure);
}
