/*
 * Callbacks for a recording's start, its finished file and duration, or failure.
 */
package com.obvalia.web.ai.recorder.interfaces

interface RecordeListener {
    fun onRecordStart()
    fun onRecordSuccess(filePath:String, duration:Long)
    fun onRecordFailed(code:Int, msg: String)
}
