package com.rendavel.classroom.newroom.courseware

// Maps a grid index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Null is allowed, and items with equal types can reuse each other's compositions.
        return contentType(items[index])
    }

}
