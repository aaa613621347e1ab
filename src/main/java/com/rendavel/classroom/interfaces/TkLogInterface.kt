/*
 * Logging contract: one method sets a tag, the other logs a message.
 */
package com.rendavel.classroom.interfaces

interface TkLogInterface {

    fun setTKLogTag(logTag: String)

    fun logTK(log: String)
}
