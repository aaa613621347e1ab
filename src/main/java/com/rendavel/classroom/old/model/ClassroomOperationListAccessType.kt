package com.rendavel.classroom.old.model

/**
 * How the classroom's pending-event list is used: add to it, remove from it, or copy it out.
 */
enum class ClassroomOperationListAccessType {
    kAdd,
    kDelete,
    kGet
}
