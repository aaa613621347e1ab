/*
 * Argument-free callback fired when a wheel's selected item changes.
 */
package com.obvalia.picker.listener

interface ISelectTimeCallback {
    fun onTimeSelectChanged()
}
