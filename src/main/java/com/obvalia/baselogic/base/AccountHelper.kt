package com.obvalia.baselogic.base

import com.obvalia.account.Account
import com.obvalia.account.AccountProvider
import com.obvalia.account.AccountTask

/**
 * The signed-in account and its task runner, as held by AccountProvider. init() creates the
 * account early (BaseApp.preInitApp calls it); otherwise it is created on first use.
 */
object AccountHelper {

    @JvmStatic
    fun init() {
        AccountProvider.init()
    }

    @JvmStatic
    fun getAccount(): Account = AccountProvider.getAccount()

    @JvmStatic
    fun getAccountTask(): AccountTask = AccountProvider.accountTask
}
