/*
 * Gives Java and Kotlin callers static key-value accessors, each forwarding to the SPUtil method
 * of the same name with its arguments unchanged. There are two families of overloads. The first
 * passes an explicit default on reads and a commitNow flag on writes. The second leaves both
 * choices to SPUtil.
 */
package com.obvalia.utils.storage

import com.obvalia.utils.SPUtil

object AppKeyValueStore {
    /**
     * The caller's defaultValue goes straight to SPUtil. This layer never replaces it.
     */
    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = SPUtil.getBoolean(key, defaultValue)

    @JvmStatic
    fun getDouble(key: String, defaultValue: Double): Double = SPUtil.getDouble(key, defaultValue)

    @JvmStatic
    fun getFloat(key: String, defaultValue: Float): Float = SPUtil.getFloat(key, defaultValue)

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = SPUtil.getInt(key, defaultValue)

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long = SPUtil.getLong(key, defaultValue)

    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? = SPUtil.getString(key, defaultValue)

    /**
     * commitNow is passed through untouched, so whether the write is applied immediately is
     * decided inside SPUtil.
     */
    @JvmStatic
    fun putBoolean(key: String, value: Boolean, commitNow: Boolean) =
        SPUtil.putBoolean(key, value, commitNow)

    @JvmStatic
    fun putDouble(key: String, value: Double, commitNow: Boolean) =
        SPUtil.putDouble(key, value, commitNow)

    @JvmStatic
    fun putFloat(key: String, value: Float, commitNow: Boolean) =
        SPUtil.putFloat(key, value, commitNow)

    @JvmStatic
    fun putInt(key: String, value: Int, commitNow: Boolean) =
        SPUtil.putInt(key, value, commitNow)

    @JvmStatic
    fun putLong(key: String, value: Long, commitNow: Boolean) =
        SPUtil.putLong(key, value, commitNow)

    @JvmStatic
    fun putString(key: String, value: String?, commitNow: Boolean) =
        SPUtil.putString(key, value, commitNow)

    /**
     * This remove has no commitNow, and unlike the two-argument overload below, it declares no
     * checked exception.
     */
    @JvmStatic
    fun remove(key: String) = SPUtil.remove(key)

    /**
     * These getters take no default, so the value returned for a missing key is whatever SPUtil
     * picks.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = SPUtil.getBoolean(key)

    @JvmStatic
    fun getDouble(key: String): Double = SPUtil.getDouble(key)

    @JvmStatic
    fun getFloat(key: String): Float = SPUtil.getFloat(key)

    @JvmStatic
    fun getInt(key: String): Int = SPUtil.getInt(key)

    @JvmStatic
    fun getLong(key: String): Long = SPUtil.getLong(key)

    @JvmStatic
    fun getString(key: String): String? = SPUtil.getString(key)

    /**
     * These puts take no commitNow, so SPUtil applies its own choice for how the write is
     * committed.
     */
    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = SPUtil.putBoolean(key, value)

    @JvmStatic
    fun putDouble(key: String, value: Double) = SPUtil.putDouble(key, value)

    @JvmStatic
    fun putFloat(key: String, value: Float) = SPUtil.putFloat(key, value)

    @JvmStatic
    fun putInt(key: String, value: Int) = SPUtil.putInt(key, value)

    @JvmStatic
    fun putLong(key: String, value: Long) = SPUtil.putLong(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = SPUtil.putString(key, value)

    @JvmStatic
    @Throws(InterruptedException::class)
    fun remove(key: String, commitNow: Boolean) = SPUtil.remove(key, commitNow)

    @JvmStatic
    fun clear() = SPUtil.clear()

    /**
     * Use contains to tell a stored value apart from a returned default, which the getters alone
     * cannot do.
     */
    @JvmStatic
    fun contains(key: String): Boolean = SPUtil.contains(key)
}
