/*
 * Forwards text changes to a suspend handler set through onTextChanged(listener); the before and
 * after hooks do nothing. Each change launches its own coroutine in the global scope with the
 * given context, so handlers for quick changes can run at the same time.
 */
package com.obvalia.baselogic.widgets

import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * TextWatcher whose onTextChanged handler is run in the given coroutine context (see
 * TextView.textChangedListener).
 */
class _TextWatcher(private val context: CoroutineContext) : TextWatcher {

    private var onTextChanged: (suspend (CoroutineScope, CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: suspend (CoroutineScope, CharSequence?, Int, Int, Int) -> Unit) {
        onTextChanged = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Changes made before a handler is set are dropped.
        val handler = onTextChanged ?: return
        GlobalScope.launch(context) {
            handler(this, s, start, before, count)
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
