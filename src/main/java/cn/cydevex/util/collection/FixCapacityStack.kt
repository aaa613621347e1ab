package cn.cydevex.util.collection

import java.util.concurrent.CopyOnWriteArrayList

/**
 * create with capacity specified
 * the default increment of capacity is 0,
 * apply for new room when adding new datas.
 * but in case that the datas is too many,
 * we do not increase the capacity but remove the first node
 * @param initCapacity init capacity
 * @param increment increase the capacity of items
 */
class FixCapacityStack<T>(private var initCapacity: Int,
                          private var increment: Int) {

    /**
     * With the default increment of 0 the stack never grows; a push when full drops the oldest
     * item instead.
     */
    constructor(initCapacity: Int = 10) : this(initCapacity, 0)

    /**
     * Every add or remove copies the backing array, so push and pop cost grows with the stack
     * size.
     */
    var items = CopyOnWriteArrayList<T>()

    private var currentCapacity = initCapacity

    fun clear(): Boolean {
        return if (items.size > 0) {
            items.clear()
            true
        }else
            false
    }

    val isNotEmpty: Boolean
        get() = items.isNotEmpty()

    fun peek(): T {
        // pop reaches this check through peek, which is why the message mentions pop.
        if (items.isEmpty()) throw RuntimeException("Can not pop item from empty stack!")
        return items[items.size - 1]
    }

    /**
     * Removes and returns the top item.
     * @throws RuntimeException
     */
    fun pop(): T {
        val item = peek()
        items.removeAt(items.size - 1)
        // The capacity shrinks by initCapacity, not by increment, and only while it is above
        // initCapacity and at least increment slots are free.
        if (currentCapacity > initCapacity && currentCapacity - items.size >= increment) {
            currentCapacity -= initCapacity
        }
        return item
    }
    /**
     * Push a item to queue.
     * @param item to be push
     */
    fun push(item: T) {
        if (items.size < currentCapacity) {
            items.add(item)
        } else {
            // For example, with initCapacity 10 and increment 5, the 11th push raises the capacity
            // to 15 and keeps every item.
            if (increment > 0) {
                currentCapacity += increment
                items.add(item)
            } else {
                // With increment 0, the 11th push into a full stack of 10 removes items[0], the
                // bottom item.
                items.removeAt(0)
                items.add(item)
            }
        }
    }
}
