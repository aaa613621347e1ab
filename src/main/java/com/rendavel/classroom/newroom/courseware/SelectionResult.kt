/*
 * Outcomes of toggling a material's selection, returned by toggleSelection.
 */
package com.rendavel.classroom.newroom.courseware

sealed class SelectionResult {
    data object Added : SelectionResult()
    data object Removed : SelectionResult()
    data object NotSelectable : SelectionResult()
    data object LimitReached : SelectionResult()
}
