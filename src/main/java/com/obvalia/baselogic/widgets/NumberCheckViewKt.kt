/*
 * Creates a _TextWatcher for the given coroutine context, runs init on it to configure it, then
 * attaches it to this TextView.
 */
@file:JvmName("NumberCheckViewKt")

package com.obvalia.baselogic.widgets

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

fun TextView.textChangedListener(
    context: CoroutineContext = Dispatchers.Main,
    init: _TextWatcher.() -> Unit
) {
    _TextWatcher(context).also(init).also {
        addTextChangedListener(it)
    }
}
