/*
 * Item decoration that spaces grid cells evenly, optionally with outer edges, and gives zero
 * offsets to a leading header and a trailing footer item.
 */
package cn.cydevex.ui.widget.queryview.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridDecoration(var spanCount: Int = 0, var horSpacing: Int = 0, var verSpacing: Int = 0, private val includeEdge: Boolean = false, var hasHeader: Boolean = false, var hasFooter: Boolean = false) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View,
                                parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // The header is taken to be adapter position 0 and the footer the last position.
        if (hasHeader && position == 0) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (hasFooter && position == (adapter?.itemCount ?: 0) - 1) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val itemPosition = if (hasHeader) position - 1 else position //有headerlayout时减一

        // spanCount must be above zero by the time items are laid out, as it divides here and
        // below.
        val column = itemPosition % spanCount

        if (includeEdge) {
            // Example with spanCount 3 and horSpacing 30: columns get left/right 30/10, 20/20,
            // 10/30, so each inner gap sums to 30 and both edges get 30.
            outRect.left = horSpacing - column * horSpacing / spanCount
            outRect.right = (column + 1) * horSpacing / spanCount
            if (itemPosition < spanCount) { // top edge
                outRect.top = verSpacing
            }

            outRect.bottom = verSpacing // item bottom

        } else {
            // Same example without edges: 0/20, 10/10, 20/0, so inner gaps still sum to 30 and the
            // outer edges stay bare.
            outRect.left = column * horSpacing / spanCount
            outRect.right = horSpacing - (column + 1) * horSpacing / spanCount
            if (itemPosition >= spanCount) {
                outRect.top = verSpacing
            }

        }
    }
}
