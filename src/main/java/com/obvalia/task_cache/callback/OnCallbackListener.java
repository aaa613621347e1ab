/*
 * Callback contract that hands over one result, typed as a plain Object whatever T is.
 */
package com.obvalia.task_cache.callback;

public interface OnCallbackListener<T> {

    void onResult(final Object result);
}
