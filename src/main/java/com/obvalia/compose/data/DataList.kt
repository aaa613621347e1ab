/*
 * Holds the loaded list items and a flag saying whether more pages can be loaded.
 */
package com.obvalia.compose.data

data class DataList<T>(
    val hasMore: Boolean = false,
    val items: ArrayList<T> = ArrayList()
)
