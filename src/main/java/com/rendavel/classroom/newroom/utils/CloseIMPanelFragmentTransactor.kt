/*
 * Adapts FragmentTransactor so that every back transaction runs the callback, whatever its code or
 * params; activity routes return false and fragment transactions do nothing.
 */
package com.rendavel.classroom.newroom.utils

import androidx.fragment.app.Fragment
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.log.Param

class CloseIMPanelFragmentTransactor(val callback: () -> Unit): FragmentTransactor() {
    override fun transactActivity(route: String, params: Param): Boolean = false

    override fun transactBack(transactCode: Int, params: Param?) {
        callback()
    }

    override fun transactFragment(fragment: Fragment, params: Param) {
    }
}
