package com.obvalia.talk.baseui.databinding

import androidx.databinding.ObservableArrayList

/**
 * Removes offset items from startIndex; rangeRemove(2, 3) drops indices 4, 3, 2.
 */
fun ObservableArrayList<*>.rangeRemove(startIndex: Int, offset: Int) {
    // Remove from the end so earlier indices stay valid
    for (index in offset + startIndex - 1 downTo startIndex) {
        removeAt(index)
    }
}
