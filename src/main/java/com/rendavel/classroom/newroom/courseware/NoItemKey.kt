package com.rendavel.classroom.newroom.courseware

// Default content type for grid items: none.
object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        // Ignores its argument, so every item maps to null.
        return null
    }

}
