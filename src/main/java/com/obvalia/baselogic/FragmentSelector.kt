/*
 * Supplies pages to a pager adapter: implementers give the count and fragments, while ids default
 * to the position and positions default to unchanged.
 */
package com.obvalia.baselogic

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter

interface FragmentSelector {

    val count : Int

    fun getItem(index: Int): Fragment

    fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_UNCHANGED
    }
}
