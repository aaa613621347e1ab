/*
 * Collection-style helpers for org.json JSONArray that walk indices 0 until length() and pass each
 * opt(i) element, which may be null, to a lambda. They return a new JSONArray or ArrayList and
 * leave the receiver unchanged.
 */
package com.obvalia.compose.extension

import org.json.JSONArray

fun JSONArray.filter(handle: (Any?) -> Boolean): JSONArray {
    val result = JSONArray()
    for (i in 0 until length()) {
        if (handle(opt(i)))
            result.put(opt(i))
    }
    return result
}

/**
 * Null means either that nothing matched or that the matching element was itself null.
 */
fun JSONArray.filterFirst(handle: (Any?) -> Boolean): Any? {

    for (i in 0 until length()) {
        if (handle(opt(i))) {
            return opt(i)
        }
    }
    return null
}

fun JSONArray.forEach(handle: (Any?) -> Unit) {
    for (i in 0 until length()) {
        handle(opt(i))
    }
}

fun <T> JSONArray.map(handle: (Any?) -> T): java.util.ArrayList<T> {
    val result = java.util.ArrayList<T>()
    for (i in 0 until length()) {
        result.add(handle(opt(i)))
    }
    return result
}
