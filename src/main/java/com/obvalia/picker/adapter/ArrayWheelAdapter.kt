/*
 * Serves a fixed list to a wheel; indexes outside the list give null instead of throwing, and
 * indexOf gives -1 for items not in the list.
 */
package com.obvalia.picker.adapter

class ArrayWheelAdapter<T>(private val items: List<T>): WheelAdapter<T> {

    override fun getItem(index: Int): T? {
        return if (index >= 0 && index < items.size) items[index] else null
    }

    override fun getItemsCount(): Int {
        return items.size
    }

    override fun indexOf(o: T): Int {
        return items.indexOf(o)
    }
}
