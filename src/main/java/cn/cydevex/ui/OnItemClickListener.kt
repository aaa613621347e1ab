/*
 * Callback for a tap on an adapter item, given the adapter, the view and the position.
 */
package cn.cydevex.ui

import android.view.View

interface OnItemClickListener {
    fun onItemClick(adapter: BaseListAdapter2<*, *>, view: View, position: Int)
}
