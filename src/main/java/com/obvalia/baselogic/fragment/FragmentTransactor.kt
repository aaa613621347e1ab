/*
 * Route-based fragment transactions do nothing by default. transactBack defaults to code -1 with
 * null params. transactActivity returns whether the request was handled.
 */
package com.obvalia.baselogic.fragment

import androidx.fragment.app.Fragment
import com.obvalia.log.Param

/**
 * 业务Fragment从Activity拿数据或请求Activity调用
 */
abstract class FragmentTransactor {
    companion object {
        const val DEFAULT_TRANSACT_CODE = -1
    }

    abstract fun transactFragment(fragment: Fragment, params: Param)

    open fun transactFragment(route: String, params: Param) {

    }

    abstract fun transactActivity(route: String, params: Param = Param()): Boolean

    abstract fun transactBack(transactCode: Int = DEFAULT_TRANSACT_CODE, params: Param? = null)
}
