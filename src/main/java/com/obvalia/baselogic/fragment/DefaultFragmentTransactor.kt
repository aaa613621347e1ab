/*
 * Transactor that first offers fragment, activity and back requests to an optional custom
 * transactor. Activity and back requests fall back to routing, hiding the keyboard and dispatching
 * back navigation.
 */
package com.obvalia.baselogic.fragment

import android.app.Activity
import androidx.fragment.app.Fragment
import com.obvalia.baselogic.utils.BackNavigation
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.AndroidPlatformUtil

/**
 * 简单实现Fragment转发进行相关Activity操作通信，
 * 可通过customerTransactor进行客户化
 */
class DefaultFragmentTransactor(
    private val activity: Activity,
    private val customerTransactor: FragmentTransactor? = null
): FragmentTransactor() {
    /**
     * A route that does not resolve, or that navigates to something other than a Fragment, is
     * ignored.
     */
    override fun transactFragment(route: String, params: Param) {
        (RouterConstants.getPostCard(route, params)?.navigation() as? Fragment)?.let {
            transactFragment(it, params)
        }
    }

    /**
     * With no custom transactor the fragment is dropped.
     */
    override fun transactFragment(fragment: Fragment, params: Param) {
        customerTransactor?.transactFragment(fragment, params)
    }

    override fun transactActivity(route: String, params: Param): Boolean {
        // A false result from the custom transactor, or no custom transactor at all, falls through
        // to openUrl, whose result is returned.
        if (customerTransactor?.transactActivity(route, params) == true) {
            return true
        }
        return RouterConstants.openUrl(activity, route, params).result
    }

    override fun transactBack(transactCode: Int, params: Param?) {
        // When a custom transactor exists it fully replaces the default back handling.
        customerTransactor?.let {
            it.transactBack(transactCode, params)
            return
        }
        AndroidPlatformUtil.hideSoftInput(activity)
        BackNavigation.dispatch(activity)
    }
}
