/*
 * Each implementation opens a classroom when enter is called.
 */
package com.rendavel.classroom.component.entrance

interface ClassroomEntrance {
    fun enter()
}
