/*
 * Turns AbsListView scroll callbacks into an approximate vertical scroll offset for subclasses.
 * Each onScroll records the first visible child's height and top under its position in a sparse
 * array. It then sums the recorded heights of all earlier positions and subtracts the current top.
 * Positions never recorded count as zero, so the offset is accurate only once the items above have
 * been seen.
 */
package com.rendavel.profile.utils

import android.util.SparseArray
import android.view.View
import android.widget.AbsListView

abstract class OnListScrollListener : AbsListView.OnScrollListener {

    private var recordSp =  SparseArray<ItemRecord>(0)

    inner class ItemRecord {
        var height : Int = 0
        var top : Int = 0
    }

    // Sum of the recorded heights of the items above, minus the first visible item's top offset
    private fun getScrollY(firstVisibleItem: Int) : Int {
        var height : Int = 0
        for (i in 0 until firstVisibleItem) {
            height += (recordSp.get(i)?.height ?: 0)
        }

        // Heights 100 and 120 recorded for positions 0 and 1, with position 2 at top -30, give 220
        // - (-30) = 250.
        return height - (recordSp.get(firstVisibleItem) ?: ItemRecord()).top
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

    }

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        val v: View? = view?.getChildAt(0)
        v?.run {
            var re = recordSp.get(firstVisibleItem) ?: ItemRecord()
            re.height = height
            re.top = top
            // append replaces the entry for a key that is already present, so each position keeps
            // its latest height and top.
            recordSp.append(firstVisibleItem, re)


            onScrollY(getScrollY(firstVisibleItem))
        }

    }

    abstract fun onScrollY(scrollY : Int)
}
