/*
 * Long-press counterpart of the item click callback, returning a Boolean to its caller.
 */
package cn.cydevex.ui

import android.view.View

interface OnItemLongClickListener {
    fun onItemLongClick(adapter: BaseListAdapter2<*, *>, view: View, position: Int): Boolean
}
