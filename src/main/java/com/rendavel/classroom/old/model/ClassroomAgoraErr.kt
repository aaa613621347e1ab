/*
 * Holds an error message and serializes it as a JSONObject with one msg key.
 */
package com.rendavel.classroom.old.model

import org.json.JSONException
import org.json.JSONObject

class ClassroomAgoraErr(val message: String) {

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jsObject = JSONObject()
        jsObject.put("msg", message)
        return jsObject
    }

}
