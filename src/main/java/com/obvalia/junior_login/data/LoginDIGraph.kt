/*
 * Gives out a new LoginDataStoreImpl on each call.
 */
package com.obvalia.junior_login.data

object LoginDIGraph {

    fun createLoginDataStoreDataStore(): LoginDataStoreDataStore = LoginDataStoreImpl()

}
