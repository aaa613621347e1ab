package com.rendavel.classroom.newroom.courseware

// Maps a grid index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        return key(items[index])
    }

}
