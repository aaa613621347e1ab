/*
 * Argument keys that BaseFragment.onCreateView reads into its child and navigation-bar flags.
 */
package com.obvalia.baselogic.fragment

class FragmentConstants {
    companion object {
        const val FRAGMENT_IS_CHILD = "fragmentIsChild"
        const val FRAGMENT_SHOW_NAV_BAR = "fragmentShowNavBar"
        const val FRAGMENT_SHOW_NAV_BACK = "fragmentShowNavBack"
    }
}
