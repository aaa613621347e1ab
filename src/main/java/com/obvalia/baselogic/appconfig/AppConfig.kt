/*
 * Keeps configuration values in four separate maps, one per value type, so a key written as one
 * type is never seen by another type's getter. Each getter returns the stored value or the
 * caller's fallback when the key is absent, and a repeated put overwrites.
 */
package com.obvalia.baselogic.appconfig

import java.util.HashMap

/**
 * 配置存储，按类型保存各配置项
 */
object AppConfig {

    private val stringConfig = HashMap<String, String>()
    private val booleanConfig = HashMap<String, Boolean>()
    private val intConfig = HashMap<String, Int>()
    private val longConfig = HashMap<String, Long>()

    fun put(key: String, value: String) {
        stringConfig[key] = value
    }

    fun put(key: String, value: Boolean) {
        booleanConfig[key] = value
    }

    fun put(key: String, value: Int) {
        intConfig[key] = value
    }

    fun put(key: String, value: Long) {
        longConfig[key] = value
    }

    fun getBoolean(key: String, callback: Boolean = false): Boolean {
        return booleanConfig[key] ?: callback
    }

    /**
     * With no fallback given, a missing key yields Int.MIN_VALUE, not zero.
     */
    fun getInt(key: String, callback: Int = Int.MIN_VALUE): Int {
        return intConfig[key] ?: callback
    }

    fun getLong(key: String, callback: Long = Long.MIN_VALUE): Long {
        return longConfig[key] ?: callback
    }

    fun getString(key: String, callback: String = ""): String {
        return stringConfig[key] ?: callback
    }

}
