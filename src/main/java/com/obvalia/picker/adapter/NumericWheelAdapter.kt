/*
 * Counts, indexes and looks up the integers from minValue to maxValue. With min above max it is
 * empty, and out-of-range lookups give 0 from getItem or -1 from indexOf.
 */
package com.obvalia.picker.adapter

/**
 * The whole numbers minValue..maxValue, both included.
 */
class NumericWheelAdapter(private val minValue: Int, private val maxValue: Int) : WheelAdapter<Int> {

    override fun getItemsCount(): Int {
        return (maxValue - minValue + 1).coerceAtLeast(0)
    }

    override fun getItem(index: Int): Int {
        return if (index >= 0 && index < getItemsCount()) minValue + index else 0
    }

    override fun indexOf(o: Int): Int {
        return if (o in minValue..maxValue) o - minValue else -1
    }
}
