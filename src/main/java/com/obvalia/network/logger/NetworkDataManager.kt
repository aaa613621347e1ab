/*
 * Forwards string reads and writes to an optional listener. With no listener set, getString
 * returns its callback argument and saveString discards the value.
 */
package com.obvalia.network.logger

object NetworkDataManager {
    var networkDataListener: NetworkDataListener? = null

    fun getString(key: String,callback:String = ""): String = networkDataListener?.let { l ->
        l.getString(key,callback)
    } ?: callback

    fun saveString(key: String, value: String,commitNow:Boolean = false) {
        networkDataListener?.let { l ->
            l.saveString(key, value,commitNow)
        }
    }
}
