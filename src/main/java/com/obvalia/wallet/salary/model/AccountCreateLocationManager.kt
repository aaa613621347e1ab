/*
 * Process-wide holder of AccountCreateLocation entries, reached only through instance(). Entries
 * are appended in call order, duplicates included, and readers get a fresh copy of the list, so
 * they cannot change the stored one.
 */
package com.obvalia.wallet.salary.model

class AccountCreateLocationManager private constructor() {

    private val accountCreateLocations: ArrayList<AccountCreateLocation> = ArrayList()

    companion object {

        private var manager: AccountCreateLocationManager? = null

        // Created lazily on the first call; the lock is taken only while manager is still null.
        fun instance(): AccountCreateLocationManager {
            if (manager == null) {
                synchronized(AccountCreateLocationManager::class.java) {
                    if (manager == null) {
                        manager = AccountCreateLocationManager()
                    }
                }
            }
            return manager!!
        }
    }

    fun addAccountCreateLocation(location: AccountCreateLocation) {
        accountCreateLocations.add(location)
    }


    fun getAccountCreateLocations(): ArrayList<AccountCreateLocation> {
        return ArrayList(accountCreateLocations)
    }

}
