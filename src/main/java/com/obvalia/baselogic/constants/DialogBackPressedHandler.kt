/*
 * Holds one optional global back-press hook that is checked first. When no hook is set,
 * onBackPressed returns false and the dialog's own handling continues.
 */
package com.obvalia.baselogic.constants

import android.app.Activity

object DialogBackPressedHandler {

    /**
     * 在拦截或者销毁dialog前，优先开放给外部快速响应方式
     */
    var baseBackPressedHandler: ((Activity?) -> Boolean)? = null

    /**
     * 拦截返回键处理
     * @return true（外部拦截并处理，不再走低层
     * false（外部返回false，内部底层继续拦截处理）
     */
    fun onBackPressed(activity: Activity?): Boolean {
        return baseBackPressedHandler?.invoke(activity) ?: false
    }
}
