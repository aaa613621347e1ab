/*
 * Holds one optional callback for each load event: start, failure, success and cancel. Callers
 * register them through the public methods inside an options lambda. Library code reads or
 * replaces them through the internal accessors, and SimpleRequestListener reads the failure and
 * success actions.
 */
package com.obvalia.image.glide.core

class OnImageListener<T> {

    private var onLoadStartAction: (() -> Unit)? = null
    private var onFailAction: ((message: String?) -> Unit)? = null
    private var onSuccessAction: ((resource: T) -> Unit)? = null
    private var onLoadCanceledAction: (() -> Unit)? = null

    /**
     * Each registration replaces the earlier action for that event, so only the last one set is
     * called.
     */
    fun onLoadStart(action: () -> Unit) {
        onLoadStartAction = action
    }

    fun onFail(action: (message: String?) -> Unit) {
        onFailAction = action
    }

    fun onSuccess(action: (resource: T) -> Unit) {
        onSuccessAction = action
    }

    fun onLoadCanceled(action: () -> Unit) {
        onLoadCanceledAction = action
    }

    internal fun getOnLoadStartAction(): (() -> Unit)? {
        return onLoadStartAction
    }

    internal fun getOnFailAction(): ((message: String?) -> Unit)? {
        return onFailAction
    }

    internal fun getOnSuccessAction(): ((resource: T) -> Unit)? {
        return onSuccessAction
    }

    internal fun getOnLoadCanceledAction(): (() -> Unit)? {
        return onLoadCanceledAction
    }

    /**
     * The internal setters accept null, which clears an action; the public methods cannot.
     */
    internal fun setOnLoadStartAction(action: (() -> Unit)?) {
        onLoadStartAction = action
    }

    internal fun setOnFailAction(action: ((message: String?) -> Unit)?) {
        onFailAction = action
    }

    internal fun setOnSuccessAction(action: ((resource: T) -> Unit)?) {
        onSuccessAction = action
    }

    internal fun setOnLoadCanceledAction(action: (() -> Unit)?) {
        onLoadCanceledAction = action
    }

}
