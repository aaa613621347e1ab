/*
 * Caches one account's list in memory and reloads it from the store only when a call names a
 * different account. After each change it writes the whole list back to the store.
 */
package com.obvalia.pay.coupon.model

internal class AccountScopedCouponCache<T>(
    private val store: AccountCouponStore<T>
) {
    private val values = ArrayList<T>()
    private var loadedAccountId: Long? = null

    private fun loadAccount(accountId: Long) {
        // Switching accounts drops the previous account's items from memory, so they remain only
        // in the store.
        if (loadedAccountId == accountId) {
            return
        }
        values.clear()
        values.addAll(store.read(accountId))
        loadedAccountId = accountId
    }

    @Synchronized
    fun add(accountId: Long, value: T) {
        loadAccount(accountId)
        values.add(value)
        // The store is handed a copy rather than the cached list itself.
        store.write(accountId, ArrayList(values))
    }

    @Synchronized
    fun consume(accountId: Long): List<T> {
        loadAccount(accountId)
        val result = ArrayList(values)
        if (values.isNotEmpty()) {
            values.clear()
            store.write(accountId, emptyList())
        }
        return result
    }

    @Synchronized
    fun hasItems(accountId: Long): Boolean {
        loadAccount(accountId)
        return values.isNotEmpty()
    }
}
