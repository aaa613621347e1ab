/*
 * Lazily builds one shared Account on first use, publishes it to AppInstanceHelper, and derives a
 * category and a task from it.
 */
package com.obvalia.account

import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.BaseAccount

object AccountProvider {

    @Volatile
    private var account: BaseAccount? = null

    fun init() {
        // 第一次初始化
        getAccount()
    }

    /**
     * Servicer instances get 2, all others get 1.
     */
    val cate: Int
        get() {
            return if (isServicer) {
                2
            } else {
                1
            }
        }

    val accountTask: AccountTask
        get() = (getAccount() as Account).accountTask

    val isServicer: Boolean
        get() = AppInstanceHelper.isServicer()

    fun getAccount(): Account {
        if (account == null) {
            synchronized(AccountProvider::class.java) {
                // Rechecked under the lock so that concurrent first callers build and publish the
                // account only once.
                if (account == null) {
                    account = Account.getInstance()
                    AppInstanceHelper.account = account
                }
            }
        }

        return account as Account
    }
}
