package com.obvalia.baselogic.base

import com.obvalia.utils.AppInstanceHelper

/**
 * Without an app-specific creator, pay requests name the running app by its app id.
 */
class DefaultPaySrcCreator : PaySrcCreator {
    override fun getPaySrc(): Int = AppInstanceHelper.getInstance().appId
}
