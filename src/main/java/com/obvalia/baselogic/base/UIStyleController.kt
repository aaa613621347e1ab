package com.obvalia.baselogic.base

import com.obvalia.utils.AppInstanceHelper

/**
 * Which app's look the shared screens take, from the running app's type (AppInstanceHelper): the
 * customer (student) app and the junior (kids') app each have their own. The global,
 * Singapore-math, sinology and training looks belong to app types this build does not define, so
 * they are never on.
 */
object UIStyleController {

    @JvmStatic
    fun isCustomerStyle(): Boolean = AppInstanceHelper.isCustomerApp()

    @JvmStatic
    fun isJuniorStyle(): Boolean = AppInstanceHelper.getInstance().isJuniorApp()

    @JvmStatic
    fun isGlobalStyle(): Boolean = false

    @JvmStatic
    fun isSingaporeMathStyle(): Boolean = false

    @JvmStatic
    fun isSinologyStyle(): Boolean = false

    @JvmStatic
    fun isTrainingStyle(): Boolean = false
}
