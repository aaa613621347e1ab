/*
 * Top-level mutable admin state, read by checkGroupManager to decide whether the current account
 * manages the group.
 */
package com.rendavel.chat.groupannouncement.util

import com.obvalia.account.AccountImpl
import com.obvalia.utils.AppInstanceHelper

private var _adminUids: List<Long>? = null

// 群管理员 uid 列表
var adminUids: List<Long>?
    get() = _adminUids
    set(value) {
        _adminUids = value
    }

var groupManagerId: Long = 0L

fun checkGroupManager(): Boolean {
    val isManagerApp = AppInstanceHelper.isManagerApp()
    val myUid = AccountImpl.getImpl().getUserId()
    return if (isManagerApp) {
        // Null adminUids leaves only the groupManagerId match; outside the manager app the answer
        // is always false.
        if (groupManagerId == myUid || adminUids?.contains(myUid) == true) {
            true
        } else {
            false
        }
    } else {
        false
    }
}
