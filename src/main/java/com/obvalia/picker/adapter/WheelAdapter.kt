package com.obvalia.picker.adapter

/**
 * The items a WheelView shows, by index.
 */
interface WheelAdapter<T> {
    fun getItemsCount(): Int
    fun getItem(index: Int): T?
    fun indexOf(o: T): Int
}
