package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

/**
 * Receives the lesson information as a JSON object, which may be null.
 */
interface InitClassLessonInfoCallback {
    fun setLessonInfo(info: JSONObject?)
}
