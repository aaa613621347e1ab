/*
 * Named int constants for homework source types, kept in a companion object.
 */
package com.rendavel.classroom.router

class HomeworkPosition {
    companion object {
        const val SRC_TYPE_TASKCENTER = 1
        const val SRC_TYPE_HOMEPAGE = 2
        const val SRC_TYPE_MYCOURSE = 3
    }
}
