/*
 * Callback that receives the clicked view and the item bound to it.
 */
package com.obvalia.talk.baseui.databinding

import android.view.View

interface ItemClickPresenter<Any> {
    fun onItemClick(v: View, item: Any)
}
