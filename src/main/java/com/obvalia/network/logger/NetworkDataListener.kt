/*
 * String key-value storage backend that NetworkDataManager delegates its reads and writes to.
 */
package com.obvalia.network.logger

interface NetworkDataListener {
    fun getString(key: String,callback:String = ""): String
    fun saveString(key: String, value: String,commitNow:Boolean = false)
}
