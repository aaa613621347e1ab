/*
 * Declares one hook for switching the main tabs to a given item index.
 */
package com.obvalia.baselogic

interface MainTabController {


    fun setCurrentItem(item: Int)

}
