package com.obvalia.baselogic

import androidx.fragment.app.Fragment

interface FragmentSelector {

    val count : Int

    fun getItem(index: Int): Fragment

    /**
     * Default ID is the position, so same index reuses the fragment.
     */
    fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // -1 is PagerAdapter.POSITION_UNCHANGED
    fun getItemPosition(obj: Any): Int {
        return -1
    }
}
