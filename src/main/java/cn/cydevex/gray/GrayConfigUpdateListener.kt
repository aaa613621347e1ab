/*
 * Single-method callback invoked with no arguments on a gray config update.
 */
package cn.cydevex.gray

interface GrayConfigUpdateListener {
    fun onGrayConfigUpdate()
}
