/*
 * Casts to List<T> when every element is a T; empty lists pass, other inputs give null.
 */
package com.obvalia.compose.extension

inline fun <reified T> Any?.asListOf(): List<T>? {
    if (this !is List<*>) return null
    return if (all { it is T }) this as List<T> else null
}
